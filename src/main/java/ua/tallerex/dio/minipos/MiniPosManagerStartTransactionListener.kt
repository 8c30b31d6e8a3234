/*
 * Handles the pinpad's EMV callbacks for one Transaction. User-interface updates become bus
 * events, finish data goes to the mPOS channel, and application selection always picks the first
 * entry. The online-authorisation callback does most of the work: it reads encrypted EMV, track
 * and amount data, handles PIN entry, records the payment interface, encrypts IP and location, and
 * may send a swiped card back for a restart. It then passes the filled Transaction to the manager
 * and returns an approve or decline TLV list to the pinpad. The Transaction passed in is changed
 * in place, and packet IDs, hex conversion and channels come from outer.manager.
 */
package ua.tallerex.dio.minipos

import android.text.TextUtils
import android.util.Log
import com.datecs.pinpad.Pinpad
import com.datecs.tlv.BerTlv
import java.io.IOException
import java.util.Arrays
import java.util.Locale
import ua.tallerex.dio.minipos.events.BusEvent
import ua.tallerex.dio.minipos.events.BusEventType
import ua.tallerex.dio.minipos.models.MessageTransaction
import ua.tallerex.dio.minipos.models.Transaction
import ua.tallerex.dio.minipos.pinpad.PinpadUtils
import ua.tallerex.dio.minipos.utils.Utils

private const val TAG = "MiniPosManager"

/**
 * Pinpad.Emv2Listener bound to one transaction; the caller's Transaction object is filled in as
 * the callbacks run.
 */
class MiniPosManagerStartTransactionListener(private val outer: StartTransactionRunnable, private val pinpad: Pinpad, private val transaction: Transaction) : Pinpad.Emv2Listener {

    override fun onUpdateUserInterface(id: Int, status: Int, hold: Int) {
        Log.d(TAG, "Update user interface")
        // The manager turns the numeric id into text, and the event carries both so subscribers
        // can use either one.
        val message = outer.manager.getUserMessage(id)
        Log.d(TAG, "  Message: $message")
        val messageTransaction = MessageTransaction(id, message)
        outer.manager.sendToEventChannel(BusEvent(BusEventType.T_TRANSACTION_MESSAGE, messageTransaction))
    }

    override fun onTransactionFinish(data: ByteArray) {
        val size = data.size.toString()
        val currentThread = Thread.currentThread()
        Log.d(TAG, "Finish transaction  data=$size ${currentThread.name}")
        // The raw finish bytes are forwarded without parsing; this listener decodes nothing here.
        outer.manager.sendToMposChannel(data)
    }

    override fun onApplicationSelection(data: ByteArray) {
        Log.d(TAG, "onApplicationSelection")
        val tags = BerTlv.createList(data)
        outer.manager.log("  @Tag: ", tags)
        try {
            // The first candidate is selected with no cardholder prompt; if that call fails the
            // transaction is cancelled, and a failure to cancel is only printed.
            pinpad.emv2SelectApplication(0)
        } catch (e: IOException) {
            e.printStackTrace()
            try {
                pinpad.emv2CancelTransaction()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
    }

    override fun onDCCRequest(data: ByteArray) {
        // Only logged; no reply goes back to the pinpad from this callback.
        Log.d(TAG, "onDCCRequest")
        val tags = BerTlv.createList(data)
        outer.manager.log("  @Tag: ", tags)
    }

    override fun onPinRequest(data: ByteArray) {
        // Only logged; PIN handling for online PIN happens in onOnlineAuthorisationRequest.
        Log.d(TAG, "onPinRequest")
        val tags = BerTlv.createList(data)
        outer.manager.log("  @Tag: ", tags)
    }

    override fun onOnlineAuthorisationRequest(data: ByteArray) {
        Log.d(TAG, "Process ONLINE request")

        val tlvList = BerTlv.createList(data)
        outer.manager.log("  @Tag: ", tlvList)
        Log.d(TAG,"DATA BYTE ARRAY:".plus(outer.manager.byteArrayToHexString(data).replace(" ","") ))
        // Read EMV data

        val packetID = outer.manager.getPacketID()
        val emvTags = PinpadUtils.ONLINE_REQUEST_TAGS
        var bytes = ByteArray(0)
        Log.d(TAG, "Read EMV tags")
        try {
            // All three encrypted reads use the same packetID. If any of them throws, the
            // transaction is cancelled and the method returns before the host is contacted, though
            // track2 or amount may already be set.
            bytes = pinpad.emv2GetTagsEncrypted(emvTags, 1, 6, 11, packetID)
            val emvTags2 = intArrayOf(0x57)
            val bytes2 = pinpad.emv2GetTagsEncrypted(emvTags2, 1, 6, 11, packetID)
            Log.d(TAG,"  ->TRACK2 ENCRYPTED: ".plus(outer.manager.byteArrayToHexString(bytes2).replace(" ","") ).plus(" "))
            // The hex text has its spaces removed, so "1A 2B" is stored as "1A2B"; every hex field
            // below follows the same rule.
            transaction.track2 = outer.manager.byteArrayToHexString(bytes2).replace(" ","")
            val emvTags3 = intArrayOf(0x9F02)
            val bytes3 = pinpad.emv2GetTagsEncrypted(emvTags3, 1, 6, 11, packetID)
            Log.d(TAG,"  ->AMOUNT ENCRYPTED: ".plus(outer.manager.byteArrayToHexString(bytes3).replace(" ","") ))
            transaction.amount_encrypted = outer.manager.byteArrayToHexString(bytes3).replace(" ","")

        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(TAG, "Pinpad error: ${e.message}")

            try {
                pinpad.emv2CancelTransaction()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
            return
        }
        // Encrypted emv data
        try {
            // Failure here is caught broadly and leaves emv_data as it was; processing continues.
            Log.d(TAG, "  EMV DATA ENCRYPTED: ".plus(outer.manager.byteArrayToHexString(bytes).replace(" ","") ))
            transaction.emv_data = outer.manager.byteArrayToHexString(bytes).replace(" ","")
        } catch (e: Exception) {
            Log.d(TAG, "Failed set emv_data")
        }

        // Stays null unless the host response carries emv_data; the approval branch picks its E6
        // content from it.
        var emvData: ByteArray? = null

        // CVM Result
        val tagCvm = BerTlv.find(data, 0xC2)
        // Only the 0x01 result triggers work, which is DUKPT key generation and online PIN entry.
        // The other listed values are only logged, and unlisted values fall through silently.
        val cvm = tagCvm.valueInt
        if (cvm == 0x01) {
            Log.d(TAG, "  CVM Result: ONLINE PIN")
            try {
                // The KSN is generated and stored before the PIN prompt. If either step throws,
                // the transaction is cancelled and the method returns without host processing.
                val ksn = pinpad.dukptGenerateKeyOnline(0)
                Log.d(TAG, " KSN: ".plus(outer.manager.byteArrayToHexString(ksn)) )
                transaction.dukpt_ksn = outer.manager.byteArrayToHexString(ksn).replace(" ","")
                val pinBlock =  pinpad.uiVerifyPINOnline(2, 4, ByteArray(16), 0, null)
                Log.d(TAG, "  PIN BLOCK ENCRYPTED: ".plus(outer.manager.byteArrayToHexString(pinBlock).replace(" ","") ))
                transaction.pinblock = outer.manager.byteArrayToHexString(pinBlock).replace(" ","")

            } catch (e: IOException) {
                e.printStackTrace()
                try {
                    pinpad.emv2CancelTransaction()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
                return
            }

        } else if (cvm == 0x02) {
            Log.d(TAG, "  CVM Result: CONFIG CODE VERIFIED")
        } else if (cvm == 0x03) {
            Log.d(TAG, "  CVM Result: OBTAIN SIGNATURE")
        } else if (cvm == 0x04) {
            Log.d(TAG, "  CVM Result: NO CVM")
        } else if (cvm == 0x08) {
            Log.d(TAG, "  CVM Result: OFFLINE PIN")
        }

        // Payment Interface
        val tagInterface = BerTlv.find(data, 0xC3)
        val `interface` = tagInterface.valueInt
        // Sets pos_entry_mode from the interface value. Magnetic clears the emv_data stored above,
        // so the host gets none, and an unmatched value leaves pos_entry_mode unchanged.
        if (`interface` == 0x01) {
            Log.d(TAG, "  Payment Interface: CONTACT")
            transaction.pos_entry_mode = "icc"
        } else if (`interface` == 0x02) {
            Log.d(TAG, "  Payment Interface: CONTACTLESS")
            transaction.pos_entry_mode = "contactless_emv"
        } else if (`interface` == 0x04) {
            Log.d(TAG, "  Payment Interface: INTERFACE_MAGNETIC")
            transaction.pos_entry_mode = "magnetic"
            transaction.emv_data = ""
        } else if (`interface` == 0x08) {
            Log.d(TAG, "  Payment Interface: MANUAL")
            transaction.pos_entry_mode = "manual"
        }

        // The IP is encrypted only when the manager has one. It is right-padded to 32 characters
        // by padRightZero before UTF-8 encoding, and on failure encryptedIP is simply left unset.
        if(!TextUtils.isEmpty(outer.manager.ipAddress)) {
            val ipAddressBeforeEncryption = Utils.padRightZero(outer.manager.ipAddress,32)
            val ipBytes = ipAddressBeforeEncryption.toByteArray(Charsets.UTF_8)
            val iv = ByteArray(8)
            Log.d(TAG, "IP byte:" + Arrays.toString(ipBytes))
            Log.d(TAG, "IP byte -> string:" + String(ipBytes, Charsets.UTF_8))
            try {
                val encryptedIP = pinpad.crypt3DESCBC(false, 11, iv, ByteArray(16), ipBytes)
                transaction.encryptedIP = outer.manager.byteArrayToHexString(encryptedIP).replace(" ","")
                Log.d(TAG, "encryptedIP:".plus(outer.manager.byteArrayToHexString(encryptedIP).replace(" ","")))

            } catch (e: IOException){
                e.printStackTrace()
                Log.d(TAG, "encryptedIP error :" + e.message)
            }
        }

        val location = outer.manager.getLocationStr()
        // Location is always encrypted, with the same padding and the same crypt3DESCBC arguments
        // as the IP. An error only leaves encryptedLocation unset.
        val locationBeforeEncryption = Utils.padRightZero(location, 32)
        val locationBytes = locationBeforeEncryption.toByteArray(Charsets.UTF_8)
        val iv = ByteArray(8)
        Log.d(TAG, "Location byte: " + Arrays.toString(locationBytes))
        Log.d(TAG, "Location byte -> string:" + String(locationBytes, Charsets.UTF_8))
        try {
            val encryptedlocation = pinpad.crypt3DESCBC(false, 11, iv, ByteArray(16), locationBytes)
            transaction.encryptedLocation = outer.manager.byteArrayToHexString(encryptedlocation).replace(" ","")
            Log.d(TAG, "encryptedLocation:".plus(outer.manager.byteArrayToHexString(encryptedlocation).replace(" ","")))
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(TAG, "encryptedLocation:" + e.message)
        }
        val emvTagsTrack2 = intArrayOf(0xD4)
        try {

            Log.d(TAG, "--> track 2 request")
             // Tag 0xD4 is read in plain form, and the logs treat it as masked track 2 text.
             val track2 = pinpad.emv2GetTagsPlain(emvTagsTrack2)
            if(track2!=null){

                Log.d(TAG, "--> track 2 masked :".plus(outer.manager.byteArrayToHexString(track2)))
                val trackAsStr = String(track2, Charsets.UTF_8)
                // The single character at index 24 is taken as the service code.
                val servCode = trackAsStr.substring(24, 25)
                Log.d(TAG, "--> track 2 service code :"+trackAsStr+" \n "+ servCode + "  ")

                // A "2" service code on a swiped card (interface 0x04) stops this attempt. EMV is
                // deinitialised, the chip prompt is drawn and a restart event is sent. Returning
                // skips both processTransaction and emv2SetOnlineResult.
                if(servCode == "2" && `interface` ==0x04){

                    pinpad.emv2Deinitialise()
                    pinpad.uiDrawString("Please USE CHIP!")

                    outer.manager.sendToEventChannel(BusEvent(BusEventType.T_TRANSACTION_RESTART, null))
                    return
                }
            }
        }catch (e: IOException) {
            // A read failure is only printed, and the transaction still goes to the host.
            e.printStackTrace()

        }

        val transactionData = outer.manager.processTransaction(transaction)
        val tlvList2: MutableList<BerTlv> = ArrayList()
        // Approval needs a non-null response whose result equals "OK" in any case, so "ok"
        // qualifies too.
        if (transactionData != null && transactionData.result!!.uppercase(Locale.getDefault()) == "OK") {
            Log.d(TAG, "HTML Receipt:".plus(transactionData.receipt)) //html
            transaction.transactionData = transactionData

            if (transactionData.emv_data != null) {
                emvData = Utils.hexStringToByteArray(transactionData.emv_data!!)
            }
            // Approval sends C2 = 01 plus E6. E6 wraps the host's EMV bytes, or a fixed 8A tag
            // when the host returned none.
            tlvList2.add(BerTlv(0xC2, "01"))
            if (emvData != null) {
                tlvList2.add(BerTlv(0xE6, emvData))
            } else {
                tlvList2.add(BerTlv(0xE6, BerTlv(0x8A, "3030").toByteArray()))
            }
        } else {
            // A declined response is still stored on the transaction, while a null response leaves
            // transactionData as it was.
            if(transactionData != null){
                transaction.transactionData = transactionData
            }

            // Decline and a null response both send only C2 = 00, with no E6.
            tlvList2.add(BerTlv(0xC2, "00"))
            Log.d(TAG, "transactionResponse ERROR:")

        }
        try {
            Log.d(TAG, "Set online result")
            outer.manager.log("  @Tag: ", tlvList2)

            // A failure is logged only; unlike the earlier steps, no cancel is sent here.
            pinpad.emv2SetOnlineResult(BerTlv.listToByteArray(tlvList2))
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(TAG, "Pinpad error: ${e.message}")
        }
    }
}
