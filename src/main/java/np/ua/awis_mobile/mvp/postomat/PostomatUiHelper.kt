/*
 * Builds the modal dialogs for the postomat cell workflow and wires their buttons to PostomatVm
 * calls. Action buttons usually set vm.showProgressDialog to true, call the matching vm request
 * and then dismiss their own dialog. Each failure dialog repeats its request on OK: cancelOrder,
 * sendConfirmation or createOrder. Message text and visible buttons depend on vm.isUploadMode and
 * vm.flowType. The close dialog and the need-to-close dialog reopen each other, so the user leaves
 * that pair only through Yes, which calls getCode.
 */
package np.ua.awis_mobile.mvp.postomat

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import np.ua.awis_mobile.R
import np.ua.awis_mobile.storage.model.Task
import np.ua.awis_mobile.util.ViewUtils

/**
 * The Activity inflates the custom layouts and hosts every AlertDialog; vm is read for mode and
 * flow and receives every button action.
 */
class PostomatUiHelper(val context: Activity, val vm: PostomatVm) {

    /**
     * Offers three choices: Yes confirms, btnOpenBig re-requests a bigger cell, and No asks for
     * another open attempt.
     */
    fun showPostomatActionDialog() {
        val builder = AlertDialog.Builder(context)
        val v = context.layoutInflater.inflate(R.layout.view_postomat_action_dialog, null)
        builder.setView(v)
                .setCancelable(false)
        // show() returns the AlertDialog, so each listener can dismiss it after starting its vm
        // call.
        val alert = builder.show()
        v.findViewById<View>(R.id.btnYes).setOnClickListener {
            vm.showProgressDialog.value = true
            vm.sendConfirmation()
            alert.dismiss()
        }
        // btnOpenBig works only in upload mode. In any other mode it is hidden with GONE, so it
        // takes no space in the layout.
        if (vm.isUploadMode)
            v.findViewById<View>(R.id.btnOpenBig).setOnClickListener {
                vm.showProgressDialog.value = true
                vm.updateOrder(context, true)
                alert.dismiss()
            }
        else v.findViewById<View>(R.id.btnOpenBig).visibility = View.GONE
        v.findViewById<View>(R.id.btnNo).setOnClickListener {
            // If vm.isCanAction is false, the tap does nothing and the dialog stays open, because
            // it cannot be cancelled.
            if (!vm.isCanAction) return@setOnClickListener
            vm.showProgressDialog.value = true
            vm.anotherOpenAttempt(context)
            alert.dismiss()
        }
    }

    /**
     * Yes starts getCode. No hides this dialog behind the need-to-close message, whose OK shows
     * this dialog again.
     */
    fun showCloseDialog() {
        val builder = AlertDialog.Builder(context)
        val v = context.layoutInflater.inflate(R.layout.view_postomat_close_dialog, null)
        builder.setView(v)
                .setCancelable(false)
        val alert = builder.show()
        v.findViewById<View>(R.id.btnYes).setOnClickListener {
            vm.showProgressDialog.value = true
            vm.getCode(context)
            alert.dismiss()
        }
        v.findViewById<View>(R.id.btnNo).setOnClickListener {
            showNeedToCloseDialog()
            alert.dismiss()
        }
    }

    fun showCancelOrderSuccessDialog() {
        // The postomat flow gets only the "no bigger cells" text. Any other flow also tells the
        // user to redirect the parcel to the nearest branch.
        val text = if (vm.flowType == Task.POSTOMAT_FLOW_TYPE_ID)
            "У поштоматі відсутні комірки більшого розміру" else
            "У поштоматі відсутні комірки більшого розміру. Переадресуйте відправлення до найближчого відділення"
        AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton("OK", null)
                .show()
    }

    /**
     * Retries cancelOrder on OK. Because the dialog cannot be cancelled, OK is the only way out.
     */
    fun showCancelOrderFailDialog() {
        AlertDialog.Builder(context)
                .setMessage("Не вдалося виконати запит. Спробуйте знову")
                .setPositiveButton("OK") { _, _ ->
                    run {
                        vm.showProgressDialog.value = true
                        vm.cancelOrder()
                    }
                }
                .setCancelable(false).show()
    }

    /**
     * The verb depends on the mode: loading in upload mode, unloading otherwise.
     */
    fun showConfirmationSuccessDialog() {
        var text = "Після завершення " +
                (if (vm.isUploadMode) "завантаження" else "вивантаження") +
                " зачиніть, будь ласка, комірку!"
        // Three cases. Unloading in the postomat flow shows a toast and then the by-id dialog.
        // Uploading in the postomat flow adds the cancel instruction to the alert. Any other flow
        // shows the plain alert. Both alerts call hideOpenButton on OK.
        if (!vm.isUploadMode && vm.flowType == Task.POSTOMAT_FLOW_TYPE_ID) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
            showDownloadByIdConfirmation()
        } else {
            if (vm.flowType == Task.POSTOMAT_FLOW_TYPE_ID)
                text += " Відмини заявку на забір і вкажи причину і підпричину"
            AlertDialog.Builder(context)
                    .setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton("OK") { _, _ ->
                        run {
                            vm.hideOpenButton()
                        }
                    }
                    .show()
        }
    }

    /**
     * Retries sendConfirmation with the progress indicator shown.
     */
    fun showConfirmationFailDialog() {
        AlertDialog.Builder(context)
                .setMessage("Не вдалося виконати запит. Спробуйте знову")
                .setPositiveButton("OK") { _, _ ->
                    run {
                        vm.showProgressDialog.value = true
                        vm.sendConfirmation()
                    }
                }
                .setCancelable(false).show()
    }


    /**
     * The negative button passes the phone number shown in the message to ViewUtils.callToPhone.
     * The positive button only closes the dialog.
     */
    fun showCreatePostomatOrderAttemptLimitDialog() {
        AlertDialog.Builder(context)
                .setMessage("Не вдалося знайти вільну комірку, для повернення! Повідомте проблему службі підтримки, за телефоном 0441234567")
                .setPositiveButton("OK") { _, _ -> }
                .setNegativeButton("Подзвонити") { _, _ -> ViewUtils.callToPhone(context, "0441234567") }
                .setCancelable(false).show()
    }

    /**
     * Called only from showConfirmationSuccessDialog during unloading in the postomat flow. Each
     * of the three buttons opens a follow-up instruction dialog.
     */
    private fun showDownloadByIdConfirmation() {
        val builder = AlertDialog.Builder(context)
        val v = context.layoutInflater.inflate(R.layout.view_postomat_by_id_dialog, null)
        builder.setView(v)
                .setCancelable(false)
        val alert = builder.show()
        v.findViewById<View>(R.id.btnYes).setOnClickListener {
            AlertDialog.Builder(context)
                    .setMessage("Створи ЕН і закрий заявку на забір")
                    .setPositiveButton("OK") { _, _ ->
                        run {
                            vm.hideOpenButton()
                        }
                    }
                    .setCancelable(false)
                    .show()
            alert.dismiss()
        }
        v.findViewById<View>(R.id.btnNo).setOnClickListener {
            AlertDialog.Builder(context)
                    .setMessage("Незапаковане або заборонене до перевезення відправлення завантаж в комірку поштомату")
                    .setPositiveButton("OK") { _, _ ->
                        run {
                            // Switching vm to upload mode before createOrder makes a later action
                            // dialog show btnOpenBig.
                            vm.isUploadMode = true
                            vm.showProgressDialog.value = true
                            vm.createOrder(context)
                            alert.dismiss()
                        }
                    }
                    .setCancelable(false)
                    .show()
            alert.dismiss()
        }
        // This branch and the Yes branch both end by calling hideOpenButton; only the No branch
        // creates a new order.
        v.findViewById<View>(R.id.btnIsEmpty).setOnClickListener {
            AlertDialog.Builder(context)
                    .setMessage("Відміни заявку на забір і вкажи причину і підпричину")
                    .setPositiveButton("OK") { _, _ ->
                        run {
                            vm.hideOpenButton()
                        }
                    }
                    .setCancelable(false)
                    .show()
            alert.dismiss()
        }
    }


    /**
     * Retries createOrder with the same context.
     */
    fun showCreateOrderFailDialog() {
        AlertDialog.Builder(context)
                .setMessage("Не вдалося виконати запит. Спробуйте знову")
                .setPositiveButton("OK") { _, _ ->
                    run {
                        vm.showProgressDialog.value = true
                        vm.createOrder(context)
                    }
                }
                .setCancelable(false).show()
    }

    /**
     * Its OK calls showCloseDialog, so the user returns to the close choice instead of leaving the
     * flow.
     */
    private fun showNeedToCloseDialog() {
        AlertDialog.Builder(context)
                .setMessage("Необхідно зачинити попередню відкриту комірку")
                .setPositiveButton("OK") { _, _ -> showCloseDialog() }
                .setCancelable(false)
                .show()
    }
}
