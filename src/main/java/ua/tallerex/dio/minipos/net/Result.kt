package ua.tallerex.dio.minipos.net

/**
 * This class provides two opportunities:
 * returning data
 * return error
**/
class Result<T> private constructor(val data: T?, val error: ErrorResponse?) {

    /**
     * Check whether there is error or not
     *
     * @return true, when there is an error
     */
    val isError: Boolean get() {
        return error != null
    }

    /**
     * Check whether there is data or not
     *
     * @return true, when there is data
     */
    val isSuccess: Boolean get() {
        // fromData(null) makes both checks return false, so callers should test isSuccess rather
        // than only !isError.
        return data != null
    }

    companion object {

        /**
         * Create an instance of the Result class with data
         *
         */
        fun <T> fromData(data: T?): Result<T> {
            return Result(data, null)
        }

        /**
         * Create an instance of the Result class with error
         *
         */
        fun <T> fromError(error: ErrorResponse): Result<T> {
            return Result(null, error)
        }
    }
}
