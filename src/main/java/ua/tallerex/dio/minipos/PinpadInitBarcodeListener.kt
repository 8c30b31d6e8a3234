/*
 * Handles barcode events from a Datecs pinpad by reading the scanned barcode back from the same
 * pinpad and logging its type and data.
 */
package ua.tallerex.dio.minipos

import android.util.Log
import com.datecs.barcode.Barcode
import com.datecs.pinpad.Pinpad
import java.io.IOException

internal class PinpadInitBarcodeListener(private val pinpad: Pinpad) : Pinpad.BarcodeListener {
    override fun onBarcodeRead() {
        // Read the barcode.
        val barcode: Barcode
        try {
            barcode = pinpad.barGetBarcodeData()
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

        // Show information about the barcode.
        val message = "  Barcode: (" + barcode.typeString + ") " + barcode.dataString
        Log.d("MiniPosManager", message)
    }
}
