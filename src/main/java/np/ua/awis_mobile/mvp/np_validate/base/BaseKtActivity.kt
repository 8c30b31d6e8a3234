/*
 * Gives activities a message dialog and one non-cancelable loading dialog kept in a single field.
 * The message dialog shows the unknown-error string when the text is null or blank.
 */
package np.ua.awis_mobile.mvp.np_validate.base

import android.app.AlertDialog
import android.app.ProgressDialog
import androidx.appcompat.app.AppCompatActivity
import np.ua.awis_mobile.R

abstract class BaseKtActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    protected fun showMessageDialog(msg: String?) {
        val builder = AlertDialog.Builder(this)
        val text = if (msg.isNullOrBlank()) getString(R.string.unknown_error) else msg
        builder.setMessage(text)
                .setPositiveButton(R.string.ok, null)
        builder.show()
    }

    protected fun showProgressDialog() {
        // A second call while a dialog is showing does nothing, so repeated calls never stack
        // dialogs.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog?.setMessage(getString(R.string.loading))
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        }
    }

    protected fun hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog?.dismiss()
            // Clearing the field lets the next showProgressDialog build a fresh dialog.
            progressDialog = null
        }
    }
}
