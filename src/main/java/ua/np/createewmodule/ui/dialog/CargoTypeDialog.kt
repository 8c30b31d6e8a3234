/*
 * Shows a modal dialog with three cargo choices and returns the chosen one to the caller as a
 * CargoType. Each row's handler builds its CargoType when it is tapped, passes it to the listener
 * and then dismisses the dialog. Cancel closes the dialog without a callback, so the listener may
 * never be called.
 */
package ua.np.createewmodule.ui.dialog

import android.app.Activity
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import ua.np.createewmodule.R
import ua.np.createewmodule.data.dictionary.cargo.CargoType

object CargoTypeDialog {
    fun showDialog(activity: Activity, listener: OnCargoTypeClickListener) {
        val builder = AlertDialog.Builder(activity)
        val view = activity.layoutInflater.inflate(R.layout.ce_dialog_cargo_type, null)
        builder.setTitle(R.string.cargo_type)
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
        val dialog = builder.show()
        view.findViewById<TextView>(R.id.cargo).setOnClickListener {
            // The first argument is a fixed literal that does not change with locale. The second
            // is the label, read from string resources when the row is tapped.
            listener.onCargoTypeClick(
                CargoType(
                    "Cargo",
                    activity.getString(R.string.cargo_type_cargo)
                )
            )
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.documents).setOnClickListener {
            listener.onCargoTypeClick(
                CargoType(
                    "Documents",
                    activity.getString(R.string.cargo_type_documents)
                )
            )
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.parcel).setOnClickListener {
            listener.onCargoTypeClick(
                CargoType(
                    "Parcel",
                    activity.getString(R.string.cargo_type_parcel)
                )
            )
            dialog.dismiss()
        }
    }

    /**
     * The value received is a new CargoType on each tap, not a shared instance.
     */
    interface OnCargoTypeClickListener {
        fun onCargoTypeClick(cargoType: CargoType)
    }
}
