package ua.np.createewmodule

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

object Utils {

    /**
     * Reads a number typed by the user or formatted by DecimalFormat in the default locale, so a
     * comma counts as the decimal separator. Text that is no number gives null.
     */
    fun parseStringToDouble(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()

    /** Hides the keyboard of v's window; a view that is not attached has none. */
    fun hideKeyboard(v: View, activity: Activity) {
        if (v.windowToken != null) {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    /** The keyboard opens with the dialog. */
    fun showKeyboardInDialog(dialog: Dialog) {
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    /** Hides the keyboard of the focused view, or of the window when nothing has focus. */
    fun hideKeyboardFromActivity(activity: Activity) {
        val view = activity.currentFocus ?: View(activity)
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Toggles the keyboard for the view that has just taken focus. */
    fun showKeyBoard(activity: Activity) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
}
