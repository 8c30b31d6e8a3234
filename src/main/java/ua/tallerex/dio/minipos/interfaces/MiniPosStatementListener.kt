package ua.tallerex.dio.minipos.interfaces

import ua.tallerex.dio.minipos.models.Statement

interface MiniPosStatementListener {
    /**
     * The list is non-null but may be empty.
     */
    fun onSuccess(statements: List<Statement>)
    fun onFailure(errorMessage: String)
}
