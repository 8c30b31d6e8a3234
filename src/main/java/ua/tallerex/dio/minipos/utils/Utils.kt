package ua.tallerex.dio.minipos.utils

import com.datecs.tlv.BerTlv
import com.datecs.tlv.Tag
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.SAXException

object Utils {

    fun getTimeFromFormat(millsec: Long, sFormat: String?): String {
        val f = SimpleDateFormat(sFormat)
        // Only whole hours of the current zone offset are kept, so an offset of 3 hours gives the
        // zone "GMT+3".
        val offset = Calendar.getInstance().timeZone.getOffset(Calendar.getInstance().timeInMillis).toLong()
        f.timeZone = TimeZone.getTimeZone(TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS).let { "GMT" + (if (it >= 0) "+" else "") + it })
        return f.format(millsec)
    }

    fun getTimeStr(date: String?): String {
        // The zoned pattern is used only if it parses; if the chosen pattern still fails, an empty
        // string is returned.
        val format: String = if (isDateWithZone(date)) "yyyyMMdd HH:mm:ss Z" else "yyyyMMdd HH:mm:ss"
        var res: String
        try {
            res = getTimeFromFormat(getMillis(date, format), "HH:mm")
        } catch (ex: ParseException) {
            ex.printStackTrace()
            res = ""
        }
        return res
    }

    fun getDateStr(date: String?): String {
        val format: String = if (isDateWithZone(date)) "yyyyMMdd HH:mm:ss Z" else "yyyyMMdd HH:mm:ss"
        var res: String
        try {
            res = getDateStrFormat(getMillis(date, format), "dd.MM.yyyy")
        } catch (ex: ParseException) {
            ex.printStackTrace()
            res = ""
        }
        return res
    }

    fun isDateWithZone(dateString: String?): Boolean {
        return try {
            // A string without the zone suffix fails this pattern and yields false, printing a
            // stack trace each time.
            getMillis(dateString, "yyyyMMdd HH:mm:ss Z")
            true
        } catch (ex: ParseException) {
            ex.printStackTrace()
            false
        }
    }

    @Throws(ParseException::class)
    fun getMillis(dateString: String?, format: String?): Long {
        val f = SimpleDateFormat(format)
        // SimpleDateFormat is lenient by default, and parse ignores text after the pattern's end.
        val date = f.parse(dateString)
        return date.time
    }

    fun getDateStrFormat(millsec: Long, format: String?): String {
        val dateFormat = SimpleDateFormat(format)
        return dateFormat.format(millsec)
    }

    @Throws(ParserConfigurationException::class, SAXException::class, IOException::class)
    fun readConfig(input: InputStream): ByteArray {
        // The input stream is closed on every path, including failures, so callers must not reuse
        // it.
        try {
            val builderFactory = DocumentBuilderFactory.newInstance()
            // refuse external entities where the parser supports these features
            try {
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (ex: ParserConfigurationException) {
                // parser does not support these features
            }
            val docBuilder = builderFactory.newDocumentBuilder()
            val doc = docBuilder.parse(input)
            val root = doc.documentElement
            val children = root.childNodes
            val stream = ByteArrayOutputStream()
            // Only element children of the root count; each becomes one encoded TLV, concatenated
            // in document order.
            for (i in 0 until children.length) {
                if (children.item(i).nodeType == Node.ELEMENT_NODE) {
                    stream.write(getTLV(children.item(i) as Element))
                }
            }
            return stream.toByteArray()
        } finally {
            input.close()
        }
    }

    private fun getTLV(e: Element): ByteArray {
        val name = e.getAttribute("id")
        val tag = Tag(name)
        val children = e.childNodes
        val stream = ByteArrayOutputStream()
        // The child count includes whitespace text nodes. More than one node makes the element a
        // container of nested TLVs, as does a single element node. A single non-element node is
        // read as hex text. No nodes give an empty value.
        if (children.length > 1 || (children.length == 1 && children.item(0).nodeType == Node.ELEMENT_NODE)) {
            for (i in 0 until children.length) {
                if (children.item(i).nodeType == Node.ELEMENT_NODE) {
                    stream.write(getTLV(children.item(i) as Element))
                }
            }
        } else if (children.length == 1) {
            val data = hexStringToByteArray(children.item(0).textContent)
            stream.write(data)
        }
        val data = stream.toByteArray()
        val tlv = BerTlv(tag, data)
        return tlv.toByteArray()
    }

    /* returns a byte array for a hex string data
     * @param s - a valid hex string(0-9a-fA-F with even number of characters)
     * @return a byte array
     */
    fun hexStringToByteArray(s: String): ByteArray {
        // Spaces are dropped and case is folded, so "1a 2B" gives 0x1A, 0x2B. No character check
        // is made, and an odd last digit is ignored.
        val chars = s.replace(" ".toRegex(), "").toUpperCase().toCharArray()
        val ret = ByteArray(chars.size / 2)
        for (i in ret.indices) {
            val high = if (chars[i * 2] < 'A') chars[i * 2] - '0' else chars[i * 2] - 'A' + 10
            val low = if (chars[i * 2 + 1] < 'A') chars[i * 2 + 1] - '0' else chars[i * 2 + 1] - 'A' + 10
            // Infix calls group left to right, so this is (high shl 4) or low. Values above 0x7F
            // wrap negative, so 0xFF becomes -1.
            ret[i] = (high shl 4 or low).toByte()
        }
        return ret
    }

    /**
     * Convenience method to convert a byte array into human-readable hexadecimal
     * values, as 2-characters each.
     *
     * @param buffer
     * the data to format
     *
     * @return a hexadecimal character representation, in a string, of the input
     * data.
     */
    fun byteArrayToHexString(buffer: ByteArray?): String {
        var iIndex: Int
        var bData: Byte
        var bLow: Int
        // Three chars per byte, so the output always ends with a space: {0x1A, 0xFF} gives "1A FF
        // ". A null buffer throws.
        val cBuffer = CharArray(buffer!!.size * 3)
        var i = 0
        iIndex = 0
        while (iIndex < buffer.size) {
            bData = buffer[iIndex]
            // shr sign-extends negative bytes; the mask keeps only the nibble.
            bLow = bData.toInt() shr 4 and 0x0F
            cBuffer[i++] = if (bLow < 10) ('0' + bLow) else ('A' + (bLow - 10))
            bLow = bData.toInt() and 0x0F
            cBuffer[i++] = if (bLow < 10) ('0' + bLow) else ('A' + (bLow - 10))
            cBuffer[i++] = ' '
            iIndex++
        }
        return String(cBuffer)
    }

    /**
     * Convenience method to convert a byte array into human-readable hexadecimal
     * values, as 2-characters each.
     *
     * @param data
     * the data to be converted
     * @param offset
     * first index to use
     * @param length
     * number of bytes to convert
     *
     * @return a hexadecimal character representation, in a string, of the input
     * data.
     */
    fun byteArrayToHexString(data: ByteArray, offset: Int, length: Int): String {
        /** Hex digit array  */
        val HEX_DIGITS = charArrayOf('0', '1', '2', '3',
                '4', '5', '6', '7', '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F')
        var i: Int
        // offset + length must not exceed data.size. The output layout matches the other overload,
        // trailing space included.
        val cBuffer = CharArray(length * 3)
        i = 0

        var pos = 0
        while (i < length) {
            cBuffer[pos++] = HEX_DIGITS[(data[i + offset].toInt() shr 4) and 0x0F]
            cBuffer[pos++] = HEX_DIGITS[(data[i + offset].toInt() shr 0) and 0x0F]
            cBuffer[pos++] = ' '
            i++
        }

        val res = String(cBuffer, 0, pos)
        return res
    }

    fun padRightZero(inputString: String?, length: Int): String {
        val sb = StringBuilder(length)
        sb.append(inputString)
        // Longer input is not truncated. "12" at length 5 gives "12000", and a null input is
        // appended as "null".
        while (sb.length < length) {
            sb.append("0")
        }
        return sb.toString()
    }

    fun getFormattedAmount(amount: Double?): String {
        val otherSymbols = DecimalFormatSymbols()
        // formatted with the default locale, so its decimal separator is the one removed
        return String.format("%013.2f", amount, Locale.ENGLISH)
                .replace(otherSymbols.decimalSeparator.toString(), "")
    }

    fun fixedLengthString(string: String?, length: Int): String {
        // Left-pads with spaces and never truncates, so "ab" at 4 gives "  ab". The length must be
        // positive.
        return String.format("%1\$" + length + "s", string)
    }
}
