/*
 * Callbacks that follow a print job from start, through text state updates, to finish.
 */
package ua.tallerex.dio.minipos.interfaces

interface MiniPosPrinterListener {
    fun onPrintStart()
    fun onPrintStateChanged(message: String)
    fun onPrintFinish()
}
