package ua.tallerex.dio.minipos

private fun MiniPosManager.notifyPrintFinish() {
    // Does nothing when printerListener is null; no error is raised.
    printerListener?.onPrintFinish()
}
