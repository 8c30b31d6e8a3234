package ua.tallerex.dio.minipos.interfaces

import ua.tallerex.dio.minipos.models.Sale

interface MiniPosSaleListener {
    fun onSuccess(sale: Sale)
    fun onFailure(message: String?)
}
