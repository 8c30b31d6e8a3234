/*
 * Serves as the base activity for payment validation screens, driving an MposVm view model and
 * turning its LiveData signals into dialogs. onCreate reads the cost and number extras from the
 * intent, then initialises the view model and attaches observers for reversal success, card-device
 * connection errors, progress visibility, status text and errors. Two independent progress dialogs
 * are kept: a general loading one and one for the card device, whose text follows statusMessage.
 * Subclasses report rejection and card payment through three abstract checks, and the
 * connection-error dialog uses them to offer a card reversal. While a transaction id is set,
 * pressing back asks to reverse the payment instead of leaving.
 */
package np.ua.awis_mobile.mvp.np_validate.base

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import np.ua.awis_mobile.Application
import np.ua.awis_mobile.R
import np.ua.awis_mobile.di.component.DaggerEventsComponent
import np.ua.awis_mobile.di.component.EventsComponent
import np.ua.awis_mobile.di.module.DbModule
import np.ua.awis_mobile.mvp.np_validate.MposVm
import np.ua.awis_mobile.util.RcFileHelper

abstract class BaseKtValidateActivity : AppCompatActivity() {

    /**
     * Assigned in initMposVm, so observers, onSaveInstanceState and onBackPressed rely on onCreate
     * having run first.
     */
    protected lateinit var mposVm: MposVm

    /**
     * Stays empty when the EW_NUMBER extra is absent; cost likewise stays 0.0 without COST.
     */
    protected var ewNumber: String = ""
    protected var cost: Double = 0.0

    private var progressDialog: ProgressDialog? = null
    /**
     * Kept apart from progressDialog so hiding the card-device progress never dismisses the
     * general loading dialog.
     */
    private var mposProgressDialog: ProgressDialog? = null
    /**
     * Non-null while the rejection dialog is open, which stops showPaymentRejectedDialog from
     * opening a second one.
     */
    private var paymentRejectedDialog: AlertDialog? = null

    companion object {
        private const val SAVED_TRANSACTION_ID = "SAVED_TRANSACTION_ID"
        private const val SAVED_TRANSACTION_SN = "SAVED_TRANSACTION_SN"

        /**
         * Result code returned to the caller after a successful reversal, before this activity
         * finishes.
         */
        const val RESULT_FINISH = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These must be read before initMposVm, which passes ewNumber and cost to mposVm.init.
        cost = intent?.getDoubleExtra("COST", 0.0) ?: 0.0
        ewNumber = intent?.getStringExtra("EW_NUMBER") ?: ""

        initMposVm(savedInstanceState)

        // After a reversal, unused photos are deleted, the user is told, RESULT_FINISH is set and
        // the screen closes.
        mposVm.reverseSuccess.observe(this, Observer {
            RcFileHelper.deleteAllUnusedPhotos(this)
            Toast.makeText(this, R.string.mrro_reverse_complete, Toast.LENGTH_LONG).show()
            setResult(RESULT_FINISH)
            finish()
        })

        // The device progress is hidden first so it does not stay over the error dialog.
        mposVm.showMposConnectionErrorDialog.observe(this, Observer {
            hideMposProgressDialog()
            showMposConnectionErrorDialog()
        })

        mposVm.showProgressDialog.observe(this, Observer {
            if (it) showMposProgressDialog() else hideMposProgressDialog()
        })

        mposVm.statusMessage.observe(this, Observer {
            updateMposProgressDialogMessage(it)
        })

        // A null or blank error text becomes the unknown-error string inside showMessageDialog.
        mposVm.showErrorDialog.observe(this, Observer {
            hideMposProgressDialog()
            showMessageDialog(it)
        })
    }

    private fun initMposVm(savedInstanceState: Bundle?) {
        // The provider keeps one view model per activity across recreation, but injection and init
        // run again on every onCreate.
        mposVm = ViewModelProviders.of(this).get(MposVm::class.java)

        val app = application as Application
        val component: EventsComponent = DaggerEventsComponent.builder()
            .appComponent(app.appComponent)
            .dbModule(DbModule())
            .build()
        component.inject(mposVm)

        // The delivery flag defaults to true when the extra is missing.
        val isDelivery = intent?.getBooleanExtra("IS_DELIVERY", true) ?: true
        val rftUniqueId = intent?.getStringExtra("RFT_UNIQUE_ID") ?: ""
        mposVm.init(this, ewNumber, rftUniqueId, cost, isDelivery)

        val transactionId: String
        val transactionSn: String
        // Saved state wins over the intent, so after recreation the ids come from the view model
        // values written in onSaveInstanceState, not from the original extras.
        if (savedInstanceState != null) {
            transactionId = savedInstanceState.getString(SAVED_TRANSACTION_ID) ?: ""
            transactionSn = savedInstanceState.getString(SAVED_TRANSACTION_SN) ?: ""
        } else {
            transactionId = intent?.getStringExtra("TRANSACTION_ID") ?: ""
            transactionSn = intent?.getStringExtra("TRANSACTION_SN") ?: ""
        }
        mposVm.transactionId = transactionId
        mposVm.transactionSn = transactionSn
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Storing both ids lets a recreated activity keep treating an existing card transaction as
        // reversible.
        outState.putString(SAVED_TRANSACTION_ID, mposVm.transactionId)
        outState.putString(SAVED_TRANSACTION_SN, mposVm.transactionSn)
    }

    protected fun showMessageDialog(msg: String?) {
        val builder = android.app.AlertDialog.Builder(this)
        val text = if (msg.isNullOrBlank()) getString(R.string.unknown_error) else msg
        builder.setMessage(text)
                .setPositiveButton(R.string.ok, null)
        builder.show()
    }

    /**
     * Text only reaches a dialog that is already showing. A status arriving before
     * showMposProgressDialog is logged and dropped.
     */
    private fun updateMposProgressDialogMessage(message: String) {
        if (mposProgressDialog != null) {
            mposProgressDialog?.setMessage(message)
        } else {
            Log.e("BaseKtActivity", "mposProgressDialog == null")
        }
    }

    protected fun showMposProgressDialog() {
        if (mposProgressDialog == null) {
            mposProgressDialog = ProgressDialog(this)
            mposProgressDialog?.setMessage(getString(R.string.loading))
            mposProgressDialog?.setCancelable(false)
            mposProgressDialog?.show()
        }
    }

    protected fun hideMposProgressDialog() {
        if (mposProgressDialog != null) {
            mposProgressDialog?.dismiss()
            mposProgressDialog = null
        }
    }

    protected fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog?.setMessage(getString(R.string.loading))
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        }
    }

    fun hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    abstract fun isTypeRejected(): Boolean

    abstract fun isPaymentRejected(): Boolean

    abstract fun isPaidByCard(): Boolean

    /**
     * For card payments the dialog cannot be cancelled and its OK starts a reversal. Otherwise
     * only an informational message appears. isTypeRejected chooses between the two texts in both
     * branches.
     */
    protected fun showPaymentRejectedDialog(isTypeRejected: Boolean, isPayByCard: Boolean) {
        if (isPayByCard) {
            if (paymentRejectedDialog == null) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(if (isTypeRejected)
                    "Заборонено видавати посилку! Натисніть Ок для відміни оплати!"
                else
                    "Не співпадає сума до сплати, з розрахованою сумою! Натисніть Ок для відміни оплати!")
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        showMposProgressDialog()
                        mposVm.startReverseTransaction(this)
                        paymentRejectedDialog = null
                    }
                // builder.show returns the dialog, which is stored so the guard above sees it as
                // open.
                paymentRejectedDialog = builder.show()
            }
        } else {
            showMessageDialog(if (isTypeRejected)
                "Заборонено видавати посилку!"
            else
                "Не співпадає сума до сплати, з розрахованою сумою!")
        }
    }

    /**
     * Unlike the rejection dialog, this one can be declined, which leaves the transaction and the
     * activity as they are.
     */
    private fun showReverseTransactionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Відмінити оплату картою?")
            .setPositiveButton(R.string.yes_ukr) { _, _ ->
                showMposProgressDialog()
                mposVm.startReverseTransaction(this)
                paymentRejectedDialog = null
            }
            .setNegativeButton(R.string.no_ukr, null)
        builder.show()
    }

    private fun showMposConnectionErrorDialog() {
        // Wrapped in runOnUiThread so the dialog is built on the main thread whichever thread
        // calls this.
        runOnUiThread {
            hideMposProgressDialog()
            val view = layoutInflater.inflate(R.layout.dialog_problem_action, null)
            val builder = android.app.AlertDialog.Builder(this)
            builder.setView(view)
            builder.setCancelable(false)
            builder.setMessage(R.string.mpos_connection_failure)
            // Cancelling re-opens the rejection flow when the subclass reports a rejected payment,
            // so a card reversal can still be offered.
            builder.setNegativeButton(R.string.cancel) { _, _ ->
                hideMposProgressDialog()
                if (isPaymentRejected()) {
                    showPaymentRejectedDialog(isTypeRejected(), isPaidByCard())
                }
            }
            val dialog = builder.show()
            val action0 = view.findViewById<TextView>(R.id.action_0)
            action0.setText(R.string.device_again)
            val action0Layout = view.findViewById<RelativeLayout>(R.id.action_0_layout)
            // Retry shows the device progress, restarts the device action in the view model and
            // closes this dialog.
            action0Layout.setOnClickListener {
                showMposProgressDialog()
                mposVm.startAction(this)
                dialog.dismiss()
            }
            val action1 = view.findViewById<TextView>(R.id.action_1)
            // Only the retry action is offered, so the second action row is hidden.
            action1.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // A non-empty id means a card transaction exists, so back asks about a reversal instead of
        // leaving.
        if (mposVm.transactionId.isNotEmpty()) {
            showReverseTransactionDialog()
        } else {
            RcFileHelper.deleteAllUnusedPhotos(this)
            super.onBackPressed()
        }
    }
}
