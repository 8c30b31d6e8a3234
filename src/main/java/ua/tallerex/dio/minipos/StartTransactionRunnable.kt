/*
 * Runs one card purchase on the pinpad and reports its outcome. A Transaction is built from the
 * manager's amount and purpose, and its listener is attached before the EMV2 engine starts. The
 * runnable then waits on the manager's broadcast channel for the response bytes, reads the result
 * and failure-reason tags from them, unlocks the keyboard and deinitialises the engine. It may
 * reverse the payment, then posts a finish event carrying the same Transaction.
 */
package ua.tallerex.dio.minipos

import android.util.Log
import com.datecs.pinpad.Pinpad
import com.datecs.tlv.BerTlv
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale
import ua.tallerex.dio.minipos.events.BusEvent
import ua.tallerex.dio.minipos.events.BusEventType
import ua.tallerex.dio.minipos.exeption.MposTimeoutException
import ua.tallerex.dio.minipos.models.Reversal
import ua.tallerex.dio.minipos.models.Transaction
import ua.tallerex.dio.minipos.models.TransactionData

/**
 * Holds no state of its own; it reads and writes the manager's fields: mAmount, mPurpose,
 * lastLocation and mposBroadcastChannel.
 */
class StartTransactionRunnable(
    internal val manager: MiniPosManager
) : MiniPosManager.PinpadRunnable {

    override suspend fun run(pinpad: Pinpad?) {
        if (manager.checkUserPermission()) {
            Log.d(TAG, "->Location")
            manager.lastLocation = manager.requestLastLocation()
            Log.d(TAG, "<- Location")
        }

        val stream = ByteArrayOutputStream()
        val transaction = Transaction().also {
            // mAmount must be set before run, since the !! throws on null.
            it.amount = manager.mAmount!!
            it.purpose = manager.mPurpose
        }

        try {
            // The serial falls back to an empty string when the pinpad is null or identification
            // throws IOException.
            transaction.sn = (pinpad?.getIdentification()?.deviceSerialNumber ?: "")
        } catch (e: IOException) {
            e.printStackTrace()
            transaction.sn = ""
        }

        Log.d(TAG, "Initialize Payment Engine")
        pinpad?.emv2Initialize()

        Log.d(TAG, "Lock keyboard")
        pinpad?.uiKeyboardControl(true)

        if (pinpad != null) {
            // The listener gets this same Transaction instance, so whatever it fills in is what
            // the finish event at the end carries.
            pinpad.setEmv2Listener(MiniPosManagerStartTransactionListener(this, pinpad, transaction))
        }

        val symb = DecimalFormatSymbols()

        val terminal_data = ArrayList<BerTlv>()

        // EMV2 specific parameters
        terminal_data.add(BerTlv(0x9C, "00")) //Transaction type 00 - purchase
        // Locale.ENGLISH lands in the varargs, so the default locale formats the number, and the
        // separator stripped is the default one from symb. Example: 12.5 gives "0000000012.50",
        // which becomes the 12 digits "000000001250".
        terminal_data.add(BerTlv(0x9F02,
            String.format("%013.2f", manager.mAmount, Locale.ENGLISH).replace(symb.decimalSeparator.toString(), "")
        ))
        Log.d(TAG, "AMOUNT:" + String.format("%013.2f", manager.mAmount, Locale.ENGLISH).replace(symb.decimalSeparator.toString(), "") + " decimal separator:" + symb.decimalSeparator)
        terminal_data.add(BerTlv(0x5F2A, "0980")) //Transaction currency Sign=980
        terminal_data.add(BerTlv(0x9F33, "E048C8")) //Terminal capabilities
        terminal_data.add(BerTlv(0xC4, "060407"))
        terminal_data.add(BerTlv(0xC3, "01"))

        var startFailed = false
        try {
            // A failure to start is logged and skips the wait for a response; the connection check below still runs.
            pinpad?.emv2StartTransaction(7, 0,
                BerTlv.listToByteArray(terminal_data), 30)
        } catch (e: Exception) {
            e.printStackTrace()
            startFailed = true
        }

        Log.d(TAG, "-->emv2StartTransaction")


        // This runs even after a failed start. An inactive connection leaves run by exception
        // before the keyboard unlock, the deinitialisation and the finish event.
        if (!pinpad?.isActive!!) {
            throw IOException("Connection closed")
        }

        if (!startFailed) try {
            Log.d(TAG, "-->pinpad?.isActive mposBroadcastChannel ${manager.mposBroadcastChannel}")

            // Waits up to 60000 ms. Any exception is only printed, which leaves stream empty; if
            // C1 is then not found, the result becomes 0.
            val data = manager.getMposResponseBroadcast(60000L, manager.mposBroadcastChannel)

            Log.d(TAG, "-->pinpad data $data")

            stream.write(data)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        catch (e: MposTimeoutException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val resp = stream.toByteArray()

        val status1 = BerTlv.find(resp, 0xC1)

        // 0xFFFF marks a start that threw, and it overrides any C1 value.
        transaction.transactionResult = if (startFailed) 0xFFFF else (status1?.valueInt ?: 0)
        when(transaction.transactionResult) {
            0xFFFF -> Log.d(TAG, "  Result: ABORTED")
            0x0800 -> Log.d(TAG, "  Result: APPROVED")
            0x0400 -> Log.d(TAG, "  Result: DECLINED")
            0x0100 -> Log.d(TAG, "  Result: TRY ANOTHER INTERFACE")
            0x0000 -> Log.d(TAG, "  Result: END APPLICATION")
        }

        if (transaction.transactionResult != 0x0800) {
            val res = BerTlv.find(resp, 0xC4)
            if (res != null) {
                Log.d(TAG, "  TAG_C4_TRANSACTION_FAILURE_REASON Exists")

                // The high byte of C4 selects the reason and the low byte is the error code.
                // Example: 0x0034 gives reason 0 and error code 0x34, which triggers the reversal
                // below.
                when(res.valueInt shr 8) {
                    0 -> {
                        Log.d(TAG, "  Failure reason: Transaction failed")
                        val errorCode = res.valueInt and 0xFF
                        transaction.mpos_error_code = errorCode
                        Log.d(TAG, "  Error code: $errorCode")
                    }
                    1 -> Log.d(TAG,
                        "  Failure reason: TransactionArc timeout")
                    2 -> Log.d(TAG,
                        "  Failure reason: TransactionArc is canceled")
                }
            }
        }

        // Unlock keyboard
        pinpad?.uiKeyboardControl(false)

        Log.d(TAG, "Deinitialise Payment Engine")
        pinpad?.emv2Deinitialise()

        // Reverse a transaction the host reported as OK when the terminal ended with error 0x34
        if (transaction.mpos_error_code == 0x34 && transaction.transactionData != null &&
            (transaction.transactionData!!.result!!).toUpperCase() == "OK") {
            // A reversal is recorded only when the call returns non-null with isSuccess. Otherwise
            // transaction.reversal stays unset and the event still goes out.
            val reversalLink: TransactionData? = manager.reverseTransaction(transaction)

            if(reversalLink != null && reversalLink.isSuccess) {
                transaction.reversal = Reversal(
                    id = reversalLink.id,
                    date = reversalLink.date
                )
                Log.d(TAG, "TRANSACTION REVERSE SUCCESS")
                Log.d(
                    TAG,
                    "TRANSACTION REVERSE: transaction id = ${transaction.transactionData?.id}  reverseId = ${transaction.reversal}"
                )
            }
        }

        // Sent on every path that reaches here, whatever the result, error code or reversal
        // outcome.
        manager.sendToEventChannel(BusEvent(BusEventType.T_TRANSACTION_FINISH, transaction))
    }

    companion object {
        private const val TAG = "MiniPosManager"
    }
}
