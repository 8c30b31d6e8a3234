/*
 * Sets up one shared connection to a printer device that may carry a printer, an encrypted
 * magnetic stripe reader and an RFID reader over one stream pair. init wraps the connector's
 * streams in a ProtocolAdapter. In protocol mode each device gets its own channel; otherwise the
 * printer uses the raw streams. A reader that fails to set up is left null, while the printer must
 * answer. isConnected probes the printer, and release closes the connector.
 */
package ua.tallerex.dio.minipos.printer

import android.util.Log
import com.datecs.emsr.EMSR
import com.datecs.printer.Printer
import com.datecs.printer.ProtocolAdapter
import com.datecs.rfid.RC663
import java.io.IOException
import ua.tallerex.dio.minipos.connectivity.AbstractConnector
import ua.tallerex.dio.minipos.connectivity.AbstractDeviceManager

class PrinterManager private constructor() : AbstractDeviceManager() {
  companion object {

    private const val TAG = "PrinterManager"

    @Volatile
    private var sharedInstance: PrinterManager? = null

    /**
     * Double-checked locking: the volatile read skips the lock once an instance exists, and the
     * second check inside synchronized stops two threads from each building one.
     */
    fun instance(): PrinterManager {
      return sharedInstance ?: synchronized(this) {
        sharedInstance ?: buildInstance().also { sharedInstance = it }
      }
    }

    private fun buildInstance(): PrinterManager {
      return PrinterManager()
    }
  }

  /**
   * Null until init assigns it, and isConnected reports false while it is null.
   */
  var printer: Printer? = null
  lateinit var protocolAdapter: ProtocolAdapter
  private lateinit var printerChannel: ProtocolAdapter.Channel
  private lateinit var mEMSRChannel: ProtocolAdapter.Channel
  private lateinit var mRFIDChannel: ProtocolAdapter.Channel

  var emsr: EMSR? = null
    private set

  private var rC663: RC663? = null

  private var mConnector: AbstractConnector? = null

  /**
   * Closes the connector but, unlike release, keeps the reference.
   */
  fun close() {
    mConnector?.let {
      try {
        it.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
  }

  @Throws(IOException::class)
  override fun init(connector: AbstractConnector?) {
    Log.d(TAG, "Initialize printer...")
    // A null connector fails with IOException before any field is changed.
    connector ?: throw IOException()

    this.mConnector = connector
    val inputStream = connector.inputStream
    val outputStream = connector.outputStream

    protocolAdapter = ProtocolAdapter(inputStream, outputStream)
    if (protocolAdapter.isProtocolEnabled) {
      Log.d(TAG, "Protocol mode is enabled")

      printerChannel = protocolAdapter.getChannel(ProtocolAdapter.CHANNEL_PRINTER)
      printer = Printer(printerChannel.inputStream, printerChannel.outputStream)

      mEMSRChannel = protocolAdapter.getChannel(ProtocolAdapter.CHANNEL_EMSR)
      // Closing first means open starts from a closed channel, and an IOException from the close
      // is ignored.
      try {
        mEMSRChannel.close()
      } catch (ignored: IOException) {
      }

      try {
        mEMSRChannel.open()

        emsr = EMSR(mEMSRChannel.inputStream, mEMSRChannel.outputStream)

        val slot = 1
        val info = emsr?.getKeyInformation(slot)
        // Runs only when info was read, is not tampered and has version 0, which the log treats as
        // a missing key. A null info skips the exchange.
        if (info?.tampered == false && info.version == 0) {
          Log.d(TAG, "Missing encryption key")

          // Key exchange
          val keyExchangeBlock = CryptographyHelper.createKeyExchangeBlock(
            255,
            1,
            1,
            CryptographyHelper.AES_DATA_KEY_BYTES,
            null
          )

          emsr?.loadKey(keyExchangeBlock)
        }

        emsr?.setEncryptionType(2)
        emsr?.enable()

        Log.d(TAG, "Encrypted magnetic stripe reader is available")
      } catch (ignored: IOException) {
        // Any IOException during reader setup closes and clears emsr, so callers see null and
        // printer setup goes on.
        emsr?.let { es ->
          es.close()
          emsr = null
        }
      }

      mRFIDChannel = protocolAdapter.getChannel(ProtocolAdapter.CHANNEL_RFID)
      try {
        mRFIDChannel.close()
      } catch (ignored: IOException) {
      }

      try {
        mRFIDChannel.open()

        rC663 = RC663(mRFIDChannel.inputStream, mRFIDChannel.outputStream)
        rC663?.enable()

        Log.d(TAG, "RC663 reader is available")
      } catch (ignored: IOException) {
        rC663?.let {
          it.close()
          rC663 = null
        }
      }
    } else {
      Log.d(TAG, "Protocol mode is disabled")
      printer = Printer(protocolAdapter.rawInputStream, protocolAdapter.rawOutputStream)
    }

    // Requesting information needs a reply, so a printer that does not answer makes init throw.
    printer!!.information
  }

  override fun release() {
    mConnector?.let {
      try {
        it.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }
      mConnector = null
    }
  }

  /**
   * An IOException from the information request, or no printer, gives false.
   */
  override val isConnected: Boolean get() {
    printer?.let {
      try {
        it.information
        return true
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
    return false
  }

}
