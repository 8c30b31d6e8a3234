package ua.tallerex.dio.minipos.pinpad

object PinpadUtils {

    /**
     * EMV tags as integers; two-byte tags are written high byte first, e.g. 0x9F02.
     */
    var ONLINE_REQUEST_TAGS: IntArray = intArrayOf(
        0x5F2A,  // Transaction Currency Code
        0x5F34,  // PAN Sequence Number
        0x82,  // Application Interchange Profile
        0x95,  // Terminal Verification Results
        0x9A,  // Transaction Date
        0x9C,  // Transaction Type
        0x9F02,  // Amount Authorised (Numeric)
        0x9F03,  // Amount Other (Numeric)
        0x9F10,  // Issuer Application Data
        0x9F1A,  // Terminal Country Code
        0x9F26,  // Application Cryptogram
        0x9F27,  // Cryptogram Information Data
        0x9F36,  // Application Transaction Counter (ATC)
        0x9F37,  // Unpredictable Number
        0x57,  // Track 2 Equivalent Data
        0x5F20,  // Cardholder Name
        0x9F1F,  // Track 1 Discretionary Data
        0x9F07,  // Application Usage Control
        0x8E,  // Cardholder Verification Method (CVM) List
        0x9F0D,  // Issuer Action Code - Default
        0x9F0E,  // Issuer Action Code - Denial
        0x9F0F,  // Issuer Action Code - Online
        0x91,  // Issuer Authentication Data
        0x9F33,  // Terminal Capabilities
        0x9F34,  // Cardholder Verification Method (CVM) Results
        0x84,  // Dedicated File (DF) Name
        0x9F6E
    )

    //Function - convert hex string to byte array
    fun hexStringToByteArray(s: String): ByteArray {
        // Only space characters are stripped; uppercasing lets 'a'-'f' parse like 'A'-'F'.
        val chars = s.replace(" ".toRegex(), "").uppercase().toCharArray()
        // Odd lengths round down, so a trailing single digit is ignored.
        val b = ByteArray(chars.size / 2)
        var i = 0
        var c = 0
        while (i < b.size) {
            // No validation: any char below 'A' counts as a digit. Example "9F": 9 shl 4 or 15 =
            // 0x9F, stored as -97.
            val h = ((if (chars[c] < 'A') chars[c++].code - 0x30 else chars[c++].code - 0x41 + 10) shl 4
                    or if (chars[c] < 'A') chars[c++].code - 0x30 else chars[c++].code - 0x41 + 10).toByte()
            b[i] = h
            i++
        }
        return b
    }
}
