/*
 * Shows a modal picker with three address kinds and passes the one the user taps to a listener the
 * caller supplies. showDialog inflates the layout, shows the dialog, and then gives each row a
 * handler that reports its AddressType and closes the dialog. Cancel closes it without calling the
 * listener.
 */
package ua.np.createewmodule.ui.dialog

import android.app.Activity
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import ua.np.createewmodule.R
import ua.np.createewmodule.ui.fragment.sender_recipient.SenderRecipientVm

object AddressTypeDialog {
    fun showDialog(activity: Activity, listener: OnAddressTypeClickListener) {
        val builder = AlertDialog.Builder(activity)
        val view = activity.layoutInflater.inflate(R.layout.ce_dialog_address_type, null)
        builder.setTitle(R.string.select_address_type)
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
        // show() builds the dialog, displays it and returns it, so the click handlers below can
        // dismiss it.
        val dialog = builder.show()
        view.findViewById<TextView>(R.id.address).setOnClickListener {
            listener.onAddressTypeClick(SenderRecipientVm.AddressType.Address)
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.warehouse).setOnClickListener {
            listener.onAddressTypeClick(SenderRecipientVm.AddressType.Warehouse)
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.postOffice).setOnClickListener {
            listener.onAddressTypeClick(SenderRecipientVm.AddressType.PostOffice)
            dialog.dismiss()
        }
    }

    /**
     * Called once per pick, before the dialog is dismissed.
     */
    interface OnAddressTypeClickListener {
        fun onAddressTypeClick(type: SenderRecipientVm.AddressType)
    }
}
