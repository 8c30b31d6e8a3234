/*
 * Prints a bitmap: printer setup runs on the main thread first, then the image job is passed to
 * executorPrint as a PrinterRunnable that receives the Printer.
 */
package ua.tallerex.dio.minipos

import android.graphics.Bitmap
import com.datecs.printer.Printer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Prepares the printer on the main thread, then prints the bitmap as a compressed image.
 */
internal suspend fun MiniPosManager.startPrint(bitmap: Bitmap) {

    withContext(Dispatchers.Main) {
        initPrinterProcess()
    }

    executorPrint(object : MiniPosManager.PrinterRunnable {
        @Throws(IOException::class)
        override fun run(printer: Printer?) {
            val width = bitmap.width
            val height = bitmap.height
            // Pixels are copied row by row with a stride equal to the width, so a 384x100 bitmap
            // fills 38400 ints.
            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

            with(printer!!) {
                reset()
                printCompressedImage(pixels, width, height, 1, false)
                // Advances the paper by 2 * 55 = 110 units after the image.
                feedPaper(2 * 55)
                flush()
            }
        }
    })
}
