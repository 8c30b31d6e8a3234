package ua.tallerex.dio.minipos.interfaces

import ua.tallerex.dio.minipos.models.Statement

interface MiniPosStatementListener {
    /**
     * The list may be null or empty.
     */
    fun onSuccess(statements: List<Statement>?)
    fun onFailure(errorMessage: String)
}
