/*
 * Shows a dialog that lists the given services as tappable rows and reports the chosen one to a
 * listener. The dialog is shown first, and then one row per service is inflated into the dialog's
 * content container. An empty list gives a dialog with only the title and Cancel.
 */
package ua.np.createewmodule.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.LinearLayout
import android.widget.TextView

import ua.np.createewmodule.R
import ua.np.createewmodule.data.dictionary.service.AvailableService

object ServiceDialog {
    fun showDialog(
        activity: Activity,
        list: List<AvailableService>,
        listener: OnSelectAvailableServiceListener
    ) {
        val view = activity.layoutInflater.inflate(R.layout.ce_row_service_dialog, null)
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.chose_service)
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
        val dialog = builder.show()
        for (service in list) {
            val view1 = activity.layoutInflater.inflate(R.layout.ce_row_service_item, null)
            // Each row's closure holds its own loop's service, so a tap reports that entry.
            view1.setOnClickListener {
                listener.onSelectAvailableService(service)
                dialog.dismiss()
            }
            val textView: TextView = view1.findViewById(R.id.serviceTitle)
            textView.text = service.description
            // This looks up the same container on each pass, and rows are added in list order.
            val layout: LinearLayout = view.findViewById(R.id.contentLayout)
            layout.addView(view1)
        }
    }

    interface OnSelectAvailableServiceListener {
        fun onSelectAvailableService(service: AvailableService)
    }
}
