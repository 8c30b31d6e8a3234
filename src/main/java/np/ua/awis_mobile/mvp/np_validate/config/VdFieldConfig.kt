package np.ua.awis_mobile.mvp.np_validate.config

/**
 * validate ignores canBeEmpty, and a non-empty regex must match the whole value.
 */
data class VdFieldConfig(val canBeEmpty: Boolean, val regex: String, val error: String) {
    // An empty pattern accepts any value
    fun validate(value: String): Boolean = regex.isEmpty() || value.matches(Regex(regex))
}
