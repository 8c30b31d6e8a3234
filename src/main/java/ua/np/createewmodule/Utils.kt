package ua.np.createewmodule

object Utils {

    /**
     * Reads a number typed by the user or formatted by DecimalFormat in the default locale, so a
     * comma counts as the decimal separator. Text that is no number gives null.
     */
    fun parseStringToDouble(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()
}
