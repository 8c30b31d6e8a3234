package ua.tallerex.dio.minipos.models

/**
 * A finished card sale as a MiniPosSaleListener gets it.
 */
class Sale(val cardNumber: String?, val tranId: String?, val terminalID: String?)
