/*
 * Base activity that inflates the layout its subclass names, and gives subclasses an error dialog
 * and a single non-cancelable progress dialog to show and hide around work.
 */
package ua.np.createewmodule.base

import android.app.ProgressDialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import ua.np.createewmodule.R

abstract class BaseActivity: AppCompatActivity() {
    abstract fun getLayoutId(): Int
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }

    protected fun showErrorDialog(message: String) {
        val alertDialogBuilder = AlertDialog.Builder(this@BaseActivity)

        alertDialogBuilder
            .setMessage(if (message.isBlank()) getString(R.string.unknown_error) else message)
            .setPositiveButton(R.string.ok, null)

        alertDialogBuilder.show()
    }

    protected fun showProgressDialog() {
        // The null check keeps repeated calls from stacking dialogs: only the first call shows one
        // until hideProgressDialog clears the field.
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
