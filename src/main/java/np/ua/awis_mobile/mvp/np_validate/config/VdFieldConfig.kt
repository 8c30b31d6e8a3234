package np.ua.awis_mobile.mvp.np_validate.config

/**
 * validate ignores isOptional, and a non-empty regex must match the whole value.
 */
data class VdFieldConfig(val isOptional: Boolean, val regex: String, val errorMessage: String) {
    // An empty pattern accepts any value
    fun validate(value: String): Boolean = regex.isEmpty() || value.matches(Regex(regex))
}
