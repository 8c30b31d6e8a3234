package ua.tallerex.dio.minipos.net

/**
 * A failed request: the HTTP status (0 when no reply came) and the text to show.
 */
class ErrorResponse(val code: Int, val message: String)
