package ua.tallerex.dio.minipos.printer

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Builds the key exchange block that loads a data key into the card reader.
 */
object CryptographyHelper {

    /** The AES-128 key the card reader encrypts card data with. */
    @JvmField
    val AES_DATA_KEY_BYTES = ByteArray(16) { it.toByte() }

    /**
     * Block: key slot, KEK slot, key version, key length, then the key, encrypted with the KEK
     * (AES/ECB) when one is given, else plain.
     */
    fun createKeyExchangeBlock(kekIndex: Int, keyIndex: Int, keyVersion: Int, keyData: ByteArray, kekData: ByteArray?): ByteArray {
        val key = if (kekData == null) keyData else Cipher.getInstance("AES/ECB/NoPadding").run {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(kekData, "AES"))
            doFinal(keyData)
        }
        return byteArrayOf(keyIndex.toByte(), kekIndex.toByte(), keyVersion.toByte(), key.size.toByte()) + key
    }
}
