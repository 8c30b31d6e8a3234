/*
 * Singleton facade for a card-payment SDK that joins a Bluetooth pinpad and a receipt printer to a
 * REST backend. Builder assembles the OkHttp and Retrofit stack, and constructing the manager
 * publishes it as the static instance. Public entry points connect devices, start transactions,
 * print bitmaps and query the backend. Device and network work runs in per-concern coroutine
 * scopes on the IO pool, and results reach the listener fields on the main thread. A pinpad
 * session goes through initPinpadProcess, setupPinpad and processPinpadInit, while loadUpdates
 * pushes EMV configuration and firmware images and then releases the pinpad. Three broadcast
 * channels carry raw pinpad responses, bus events and an update step counter to the observers
 * started in init, and dispose detaches listeners and cancels the channels and member scopes.
 */
package ua.tallerex.dio.minipos

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import com.datecs.pinpad.DeviceInfo
import com.datecs.pinpad.EMV2Info
import com.datecs.pinpad.HardwareInfo
import com.datecs.pinpad.Pinpad
import com.datecs.pinpad.PinpadException
import com.datecs.printer.Printer
import com.datecs.printer.ProtocolAdapter
import com.datecs.tlv.BerTlv
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import net.danlew.android.joda.JodaTimeAndroid
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.DateTimeFormat
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ua.tallerex.dio.minipos.connectivity.AbstractConnector
import ua.tallerex.dio.minipos.connectivity.BluetoothLeConnector
import ua.tallerex.dio.minipos.connectivity.BluetoothSppConnector
import ua.tallerex.dio.minipos.db.UpdateVersion
import ua.tallerex.dio.minipos.events.BusEvent
import ua.tallerex.dio.minipos.events.BusEventType
import ua.tallerex.dio.minipos.interfaces.MiniPosConnectionListener
import ua.tallerex.dio.minipos.interfaces.MiniPosMerchantListener
import ua.tallerex.dio.minipos.interfaces.MiniPosPrinterListener
import ua.tallerex.dio.minipos.interfaces.MiniPosReceiptListener
import ua.tallerex.dio.minipos.interfaces.MiniPosReverseListener
import ua.tallerex.dio.minipos.interfaces.MiniPosServiceErrorListener
import ua.tallerex.dio.minipos.interfaces.MiniPosState
import ua.tallerex.dio.minipos.interfaces.MiniPosStatementListener
import ua.tallerex.dio.minipos.interfaces.MiniPosTokenRepository
import ua.tallerex.dio.minipos.interfaces.MiniPosTransactionListener
import ua.tallerex.dio.minipos.interfaces.MiniPosUpdateListener
import ua.tallerex.dio.minipos.models.Transaction
import ua.tallerex.dio.minipos.models.TransactionData
import ua.tallerex.dio.minipos.models.UpdatesResponse
import ua.tallerex.dio.minipos.net.IMposService
import ua.tallerex.dio.minipos.net.MposRestService
import ua.tallerex.dio.minipos.net.MposRestServiceImpl
import ua.tallerex.dio.minipos.net.interceptor.AcceptLanguageInterceptor
import ua.tallerex.dio.minipos.net.interceptor.AddCookiesInterceptor
import ua.tallerex.dio.minipos.net.interceptor.SdkVersionInterceptor
import ua.tallerex.dio.minipos.pinpad.PinpadInfo
import ua.tallerex.dio.minipos.pinpad.PinpadManager
import ua.tallerex.dio.minipos.printer.PrinterManager
import ua.tallerex.dio.minipos.updateconfig.UpdateConfigHelper
import ua.tallerex.dio.minipos.utils.Utils
import ua.tallerex.dio.minipos.initPinpadProcess as processPinpadInit
import ua.tallerex.dio.minipos.observeCounterLoadUpdates as observeLoadCounter
import ua.tallerex.dio.minipos.observeEventBroadcast as observeEvents

/**
 * Holds every listener, channel and coroutine scope the SDK uses. It is created only through
 * Builder.build, whose constructor call runs the init block that stores this object in INSTANCE.
 * It implements the download listener of UpdateConfigHelper, so a finished download can start a
 * pinpad initialisation.
 */
class MiniPosManager private constructor(
        val context: Context,
        baseURL: String,
        private val gson: Gson,
        okHttpClientBuilder: OkHttpClient.Builder,
        retrofitBuilder: Retrofit.Builder,
        fusedLocationProviderClient: FusedLocationProviderClient,
        localDownloadUrl: String?,
        expiredDownloadTimeMinutes: Long) : UpdateConfigHelper.UpdateConfigDownloadListener {

    companion object {
        const val TAG = "MiniPosManager"
        const val MIN_CAPACITY_FOR_UPDATE = 30
        private const val DEFAULT_TIMEOUT = 30_000
        const val EMV2_RESULT_APPROVED = 2048
        private const val TMK_KEY_INDEX = 0
        private const val PIN_KEY_INDEX = 0
        private const val TR31_MASTER_KEY_INDEX = 1
        private const val DATA_KEY_INDEX = 11

        /**
         * Default for Builder.setExpiredDownloadTimeMinutes; the value ends up in the
         * UpdateConfigHelper constructor.
         */
        const val EXPIRED_DOWNLOAD_TIME_MINUTES = 10L

        /**
         * Base URL that the builder overload without a URL argument falls back to.
         */
        const val DIO_PRIVATBANK_URL = "https://payments.example"
        const val DIO_TEST_URL = "http://payments-staging.example"

        /**
         * Volatile, so a write from the constructor on one thread is seen by instance() on
         * another. It is assigned only in init and never cleared, so a later build replaces it
         * without disposing the earlier manager.
         */
        @Volatile
        private var INSTANCE: MiniPosManager? = null

        /**
         * Reads INSTANCE once into a local, so the null check and the return see the same value.
         * Throws IllegalStateException until some Builder.build call has constructed a manager.
         */
        @JvmStatic
        fun instance(): MiniPosManager {

            val instanceTmp = INSTANCE
            if (instanceTmp != null) {
                return instanceTmp
            }
            throw IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()")
        }

        /**
         * Returns a Builder only; nothing is created until build() is called on it.
         */
        @JvmStatic
        fun builder(context: Context, baseURL: String, tokenRepository: MiniPosTokenRepository): Builder {
            return Builder(context, baseURL, tokenRepository)
        }

        /**
         * Same as the three-argument overload, with DIO_PRIVATBANK_URL as the base URL.
         */
        @JvmStatic
        fun builder(context: Context, tokenRepository: MiniPosTokenRepository): Builder {
            return Builder(context, DIO_PRIVATBANK_URL, tokenRepository)
        }
    }

    /**
     * Synchronized on this, like the listener setters, so a reader sees the latest listener a
     * setter stored.
     */
    @Synchronized
    fun getPinpadConnectionListener() = pinpadConnectionListener

    @Synchronized
    fun getPrinterConnectionListener() = printerConnectionListener

    /**
     * Unlike the listener setters, this one is not synchronized. initPinpadProcess reads the flag
     * to decide whether to ask the backend for versions, and startCheckUpdate forces it back to
     * true.
     */
    fun setCheckPinpadVersionUpdates(checkPinpadVersionUpdates: Boolean) {
        if (INSTANCE == null) {
            throw IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()")
        }
        this.checkPinpadVersionUpdates = checkPinpadVersionUpdates
    }

    /**
     * Each setter here throws IllegalStateException when no manager has been built yet, and
     * accepts null to detach a listener. A new listener only receives callbacks issued after the
     * assignment.
     */
    @Synchronized
    fun setServiceErrorListener(miniPosServiceErrorListener: MiniPosServiceErrorListener?) {
        if (INSTANCE == null) {
            throw IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()")
        }
        this.miniPosServiceErrorListener = miniPosServiceErrorListener
    }

    @Synchronized
    fun setPinpadConnectionListener(connectionListener: MiniPosConnectionListener?) {
        if (INSTANCE == null) {
            throw IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()")
        }
        this.pinpadConnectionListener = connectionListener
    }

    @Synchronized
    fun setPinpadUpdateListener(updateListener: MiniPosUpdateListener?) {
        if (INSTANCE == null) {
            throw IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()")
        }
        miniPosUpdateListener = updateListener
    }

    @Synchronized
    fun setPrinterConnectionListener(connectionListener: MiniPosConnectionListener?) {

        if (INSTANCE == null) {
            throw IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()")
        }
        this.printerConnectionListener = connectionListener
    }

    @Synchronized
    fun setPrinterListener(printerListener: MiniPosPrinterListener?) {

        if (INSTANCE == null) {
            throw IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()")
        }
        this.printerListener = printerListener
    }

    /**
     * Written by setPinpadConnectionListener and also by initPinpadInstance, so the listener
     * passed to connectToPinpad replaces the one given to initPinpad.
     */
    private var pinpadConnectionListener: MiniPosConnectionListener? = null
    /**
     * Keeps onDownloadUpdatesSuccess from starting a second initialisation while an update run is
     * marked active. It is set true there and in loadUpdates, and cleared when loadUpdates ends or
     * when initPinpadProcess fails.
     */
    private var isUpdatesProcess = false

    private var printerConnectionListener: MiniPosConnectionListener? = null

    @Synchronized
    fun setTransactionListener(miniPosTransactionListener: MiniPosTransactionListener?) {

        if (INSTANCE == null) {
            throw IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()")
        }
        this.miniPosTransactionListener = miniPosTransactionListener
    }

    /**
     * Internal so other classes in the module can call these listeners directly; dispose sets all
     * of them to null.
     */
    internal var printerListener: MiniPosPrinterListener? = null
    internal var miniPosUpdateListener: MiniPosUpdateListener? = null
    internal var miniPosServiceErrorListener: MiniPosServiceErrorListener? = null

    internal var miniPosTransactionListener: MiniPosTransactionListener? = null


    /**
     * Each channel buffers one element per open subscription. A value sent while no subscription
     * is open is not kept, so a reader must subscribe before the value it waits for is sent.
     */
    val mposBroadcastChannel: BroadcastChannel<ByteArray> = createMposChannel()
    val eventBroadcastChannel: BroadcastChannel<BusEvent<*>> = createEventChannel()
    val counterLoadUpdatesBroadcastChannel: BroadcastChannel<Int> = creteUpdateCounterChannel()

    /**
     * Launches a fresh coroutine per value, so the caller never suspends on a full buffer. Because
     * every value gets its own coroutine on the IO pool, two values sent in quick succession may
     * arrive out of call order.
     */
    internal fun sendToMposChannel(data: ByteArray) {

        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {

            mposBroadcastChannel.send(data)
        }
    }

    /**
     * Same pattern as sendToMposChannel. The missing SupervisorJob changes nothing here, because
     * each call builds its own one-off scope.
     */
    internal fun sendToEventChannel(event: BusEvent<*>) {

        CoroutineScope(Dispatchers.IO).launch {

            eventBroadcastChannel.send(event)
        }
    }

    /**
     * Capacity 1: once a subscriber holds one unread value, the next send suspends its launching
     * coroutine until that value is read.
     */
    private fun createMposChannel(): BroadcastChannel<ByteArray> {

        return BroadcastChannel(1)
    }

    private fun createEventChannel(): BroadcastChannel<BusEvent<*>> {

        return BroadcastChannel(1)
    }

    private fun creteUpdateCounterChannel(): BroadcastChannel<Int> {

        return BroadcastChannel(1)
    }

    /**
     * Shared by the five scopes below. An uncaught failure in a launched coroutine is only
     * printed, and the SupervisorJob in each scope keeps that failure from cancelling its siblings
     * or the scope.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->

        exception.printStackTrace()
    }
    /**
     * One scope per concern, so dispose can cancel them all. The event observer scope runs on the
     * main thread; the others run on the IO pool.
     */
    private val scopeDeviceConnection = CoroutineScope(SupervisorJob() + Dispatchers.IO + coroutineExceptionHandler)
    private val scopeInitPinpad = CoroutineScope(SupervisorJob() + Dispatchers.IO + coroutineExceptionHandler)
    private val scopeTransaction = CoroutineScope(SupervisorJob() + Dispatchers.IO + coroutineExceptionHandler)
    private val scopeObserveEvent = CoroutineScope(SupervisorJob() + Dispatchers.Main + coroutineExceptionHandler)
    private val scopePrinter = CoroutineScope(SupervisorJob() + Dispatchers.IO + coroutineExceptionHandler)

    /**
     * Waits up to timeOut milliseconds for receiveMposResponse to return a packet from the given
     * channel. A timeout becomes an IOException, so callers can treat a silent pinpad like any
     * other I/O failure. For example, timeOut 30000 with no reply throws after 30 s.
     */
    internal suspend fun getMposResponseBroadcast(timeOut: Long, channel: BroadcastChannel<ByteArray>): ByteArray {

        return withTimeoutOrNull(timeOut) {

            receiveMposResponse(channel)
        } ?: run {

            Log.d(TAG, "*** Mpos response timeout ***")
            throw IOException("Mpos response timeout")
        }
    }

    /**
     * Counts the update steps started in the current loadUpdates run. loadUpdates resets it to 0,
     * and it is pre-incremented before each config or firmware load, so the first step publishes
     * 1.
     */
    private var counter = 0
    private fun sendToUpdateCounterChannel(count: Int) {

        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {

            counterLoadUpdatesBroadcastChannel.send(count)
        }
    }

    /**
     * True by default, so every pinpad setup queries the backend for versions unless a caller
     * turns this off.
     */
    internal var checkPinpadVersionUpdates = true

    /**
     * Connects on the IO dispatcher. Only IOException is turned into false; any other exception
     * from connect propagates to the calling coroutine.
     */
    internal suspend fun deviceConnect(deviceConnector: AbstractConnector): Boolean {

        return withContext(Dispatchers.IO) {

            try {

                deviceConnector.connect()
                true
            } catch (e: IOException) {

                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Called once the connector is connected. It stores the listener, initialises PinpadManager
     * and reads the serial number, posting the success or failure callback to the main thread. Any
     * exception during initialisation yields onConnectionFailed instead of propagating.
     */
    internal suspend fun initPinpadInstance(
            deviceConnector: AbstractConnector,
            device: BluetoothDevice,
            connectionListener: MiniPosConnectionListener?) {

        withContext(Dispatchers.IO) {

            pinpadConnectionListener = connectionListener

            try {

                PinpadManager.instance().init(deviceConnector, device)

                val deviceInfo = PinpadManager.instance().deviceInfo

                withContext(Dispatchers.Main) {

                    pinpadConnectionListener?.onConnectionSuccess(deviceInfo.deviceSerialNumber)
                }
            } catch (e: Exception) {

                e.printStackTrace()

                withContext(Dispatchers.Main) {

                    pinpadConnectionListener?.onConnectionFailed()
                }
            }
        }
    }

    /**
     * Picks the connector on the caller's thread, then connects and initialises inside
     * scopeDeviceConnection and returns at once. The listener later gets either
     * onConnectionSuccess or onConnectionFailed, unless an exception other than IOException
     * escapes the connect step and is only printed by the scope handler.
     */
    fun connectToPinpad(bluetoothAdapter: BluetoothAdapter, device: BluetoothDevice, connectionListener: MiniPosConnectionListener?) {

        val connector = getConnector(bluetoothAdapter, device)

        scopeDeviceConnection.launch {

            if (deviceConnect(connector)) {

                initPinpadInstance(connector, connectionListener, device)
            } else {

                withContext(Dispatchers.Main) {

                    connectionListener?.onConnectionFailed()
                }
            }
        }
    }

    /**
     * Mirrors initPinpadInstance. initPrinterProcess registers the protocol and disconnect
     * listeners before the serial is read, so events raised after success are already routed. A
     * printer without a readable serial reaches the listener as an empty string.
     */
    internal suspend fun initPrinterInstance(
            deviceConnector: AbstractConnector,
            device: BluetoothDevice,
            connectionListener: MiniPosConnectionListener?) {

        withContext(Dispatchers.IO) {

            printerConnectionListener = connectionListener

            try {

                PrinterManager.instance().init(deviceConnector)
                initPrinterProcess()

                val serial = getPrinterSerial()

                withContext(Dispatchers.Main) {

                    printerConnectionListener?.onConnectionSuccess(serial)
                }
            } catch (e: Exception) {

                e.printStackTrace()

                withContext(Dispatchers.Main) {

                    printerConnectionListener?.onConnectionFailed()
                }
            }
        }
    }

    /**
     * Same flow as connectToPinpad, but finishes with initPrinterInstance.
     */
    fun connectToPrinter(bluetoothAdapter: BluetoothAdapter, device: BluetoothDevice, connectionListener: MiniPosConnectionListener?) {

        val connector = getConnector(bluetoothAdapter, device)

        scopeDeviceConnection.launch {

            if (deviceConnect(connector)) {

                initPrinterInstance(connector, device, connectionListener)
            } else {

                withContext(Dispatchers.Main) {

                    connectionListener?.onConnectionFailed()
                }
            }
        }
    }

    /**
     * Returns the serial from the emsr information. It returns an empty string when PrinterManager
     * has no emsr object or when reading its information throws IOException; other exceptions
     * propagate.
     */
    internal fun getPrinterSerial(): String {

        val emsr = PrinterManager.instance().emsr

        if (emsr != null) {

            try {

                return emsr.information.serial
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return ""
    }

    /**
     * Type 2 is BluetoothDevice.DEVICE_TYPE_LE, so only LE-only devices get the LE connector.
     * Classic, dual-mode and unknown types use SPP, as does every device below API 18, where
     * getType is not available.
     */
    private fun getConnector(bluetoothAdapter: BluetoothAdapter, device: BluetoothDevice): AbstractConnector {

        return if (Build.VERSION.SDK_INT >= 18) {

            if (device.type == 2) {
                BluetoothLeConnector(context, bluetoothAdapter, device)
            } else {
                BluetoothSppConnector(context, bluetoothAdapter, device)
            }
        } else {

            BluetoothSppConnector(context, bluetoothAdapter, device)
        }
    }

    /**
     * Starts a pinpad session. It clears isPinpadUpdated, shows a wait message in PROCESSING
     * state, runs setupPinpad on scopeInitPinpad and then continues on the main thread. The caller
     * returns immediately, and outcomes arrive only through the listeners.
     */
    private fun initPinpadProcess() {

        Log.d(TAG, "--- INITPINPAD() ---")

        isPinpadUpdated = false

        miniPosTransactionListener?.onUpdateUserInterface(context.getString(R.string.msg_please_wait))
        miniPosTransactionListener?.onStateChanged(MiniPosState.PROCESSING)

        // Whatever this pinpad listener reports is forwarded as onDeviceRelease to the connection
        // listener current at that moment; with no pinpad object, nothing is registered.
        PinpadManager.instance().pinpad()
                ?.setPinpadListener(Pinpad.PinpadListener { pinpadConnectionListener?.onDeviceRelease() })

        // Captured by the coroutines below. It is assigned before the inner launch reads it, so
        // the !! there holds.
        var pinpadInfo: PinpadInfo? = null

        scopeInitPinpad.launch {

            try {

                // With the stored recovery flag set, getPinpadInfo skips the version and EMV
                // reads.
                pinpadInfo = setupPinpad(PreferenceProvider.getRecovery(context))

                withContext(Dispatchers.Main) {

                    logPinpadInfo(pinpadInfo)
                    miniPosTransactionListener?.onUpdateUserInterface("")

                    // startCheckUpdate and onDownloadUpdatesSuccess reach this point without any
                    // earlier isPinpadAllowed check, so on those paths this is the only gate.
                    if (isPinpadAllowed()) {

                        // Moves back to the IO scope for the backend call. When versions returns
                        // null, setUpdatesVersion receives null versions.
                        scopeInitPinpad.launch {

                            if (checkPinpadVersionUpdates) {
                                updateConfigHelper.setUpdatesVersion(pinpadInfo!!, versions(pinpadInfo!!)?.versions)
                            }

                            processPinpadInit()
                        }
                    } else {

                        // Pinpad not allowed: report ALERT with an error text, release the
                        // connection and raise onExeption with a fixed message.
                        Log.d(TAG, "triesCounter = 0")
                        miniPosTransactionListener?.onStateChanged(MiniPosState.ALERT)
                        miniPosTransactionListener?.onUpdateUserInterface(context.getString(R.string.error_using_pinpad))
                        PinpadManager.instance().release()
                        miniPosTransactionListener?.onExeption("Terminal use error")
                    }
                }
            } catch (e: Exception) {

                // Cleared first, so a later onDownloadUpdatesSuccess can start a new attempt.
                // handleInitPinpadProcessError runs before recovery is read below, so an
                // IllegalArgumentException moves this same failure into the recovery branch.
                isUpdatesProcess = false
                handleInitPinpadProcessError(e)

                withContext(Dispatchers.Main) {

                    val recovery = PreferenceProvider.getRecovery(context)

                    miniPosTransactionListener?.onUpdateUserInterface(context.getString(R.string.error_using_pinpad))

                    // In recovery with an update listener, the stored counter counts consecutive
                    // failures. Values 1 to 3 release the pinpad and reconnect after 30 s; the
                    // fourth failure reports a load-updates error and resets the counter. Example:
                    // from 0, failures raise it to 1, 2 and 3 with a retry each, then 4 ends the
                    // retries.
                    if (recovery) {

                        if (miniPosUpdateListener != null) {

                            PreferenceProvider.setCounter(context, PreferenceProvider.getCounter(context) + 1)
                            val count = PreferenceProvider.getCounter(context)

                            if (count < 4) {

                                PinpadManager.instance().release()
                                CoroutineScope(Dispatchers.Main).launch {

                                    // Reconnects through PinpadManager.isConnected(true) after 30
                                    // s. This runs in a fresh main-thread scope that dispose does
                                    // not cancel.
                                    delay(30_000L)
                                    PinpadManager.instance().isConnected(true)
                                }
                            } else {

                                PinpadManager.instance().release()
                                notifyLoadUpdatesError()

                                PreferenceProvider.resetCounter(context)
                            }
                        } else {

                            // Without an update listener, the recovery branch reports the same
                            // ALERT and version error as the non-recovery branch below.
                            miniPosTransactionListener?.onStateChanged(MiniPosState.ALERT)
                            PinpadManager.instance().release()
                            miniPosTransactionListener?.onExeption(context.getString(R.string.error_get_verions_pinpad))
                        }
                    } else {

                        miniPosTransactionListener?.onStateChanged(MiniPosState.ALERT)
                        PinpadManager.instance().release()
                        miniPosTransactionListener?.onExeption(context.getString(R.string.error_get_verions_pinpad))
                    }
                }
            }
        }
    }

    /**
     * Only logs the kind of exception, except that IllegalArgumentException stores the recovery
     * flag. After that, the next setup reads the pinpad in recovery mode and the next configUpdate
     * loads every component that has a known remote version.
     */
    internal fun handleInitPinpadProcessError(e: Exception) {

        Log.d(TAG, "-> Pinpad init process Error")

        if (e is PinpadException) {
            Log.d(TAG, "Error: PinpadException")
        }
        else if (e is IOException) {
            Log.d(TAG, "Error: Pinpad IOException")
        }
        else if (e is IllegalArgumentException) {

            Log.d(TAG, "Error: IllegalArgumentException")

            PreferenceProvider.setRecovery(context, true)
        }
    }

    /**
     * Runs pinpadInit on the IO dispatcher and rethrows every failure after logging it;
     * PinpadException is logged with its full stack trace. Debug output of the pinpad library is
     * switched on for every setup, and the finally log runs for both outcomes.
     */
    internal suspend fun setupPinpad(recovery: Boolean): PinpadInfo {

        return withContext(Dispatchers.IO) {

            Log.d(TAG, "*** Init Pinpad ***")

            Pinpad.setDebug(true)

            try {

                val pinpad = PinpadManager.instance().pinpad()

                try {

                    return@withContext pinpadInit(pinpad, recovery)
                } catch (e: PinpadException) {

                    e.printStackTrace()
                    val errors = StringWriter()
                    e.printStackTrace(PrintWriter(errors))

                    Log.d(TAG, "Pinpad error: $errors")

                    throw e
                } catch (e: IOException) {

                    e.printStackTrace()

                    Log.d(TAG, "I/O error: " + e.message)

                    throw e
                } catch (e: Exception) {

                    e.printStackTrace()
                    Log.d(TAG, "Critical error: " + e.message)

                    throw e
                }

            } finally {

                Log.d(TAG, "---> init pinpad final")
            }
        }
    }

    /**
     * Reads PinpadInfo first, then resets the screen, sets the pinpad clock to the phone's current
     * time and enables events. A null pinpad passes into getPinpadInfo and fails there with
     * NullPointerException, which setupPinpad logs as a critical error.
     */
    @Throws(Exception::class)
    private fun pinpadInit(pinpad: Pinpad?, recovery: Boolean): PinpadInfo {

        try {

            val pinpadInfo = getPinpadInfo(pinpad, recovery)

            Log.d(TAG, "Init display")
            PinpadManager.instance().initScreen(pinpad)

            Log.d(TAG, "Set time")
            pinpad!!.sysSetDate(Calendar.getInstance())

            Log.d(TAG, "Enable events")
            // After events are enabled, only a barcode listener is attached here, and it just logs
            // each barcode event.
            pinpad.sysEnableEvents(32)
            pinpad.setBarcodeListener(Pinpad.BarcodeListener { Log.d(TAG, "Barcode event") })

            return pinpadInfo
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Launches r on scopeTransaction and restores the pinpad's idle screen only when r finishes
     * without throwing. Failures are not rethrown. Each becomes a T_PINPAD_EXCEPTION event whose
     * text starts with Pinpad error (followed by the full stack trace), I/O error or Critical
     * error.
     */
    private fun executorPinpadTransaction(r: PinpadRunnable) {

        scopeTransaction.launch {

            try {

                val pinpad = PinpadManager.instance().pinpad()

                try {
                    r.run(pinpad)
                    PinpadManager.instance().initScreen(pinpad)

                } catch (e: PinpadException) {

                    e.printStackTrace()
                    val errors = StringWriter()
                    e.printStackTrace(PrintWriter(errors))

                    Log.d(TAG, "Pinpad error: " + errors.toString())

                    pinpadException("Pinpad error: ${errors.toString()}")
                } catch (e: IOException) {

                    e.printStackTrace()

                    Log.d(TAG, "I/O error: " + e.message)

                    pinpadException("I/O error: ${e.message}")
                } catch (e: Exception) {

                    e.printStackTrace()

                    Log.d(TAG, "Critical error: " + e.message)

                    pinpadException("Critical error: ${e.message}")
                }

            } finally {

                Log.d(TAG, "---> runAsync final")
            }
        }
    }

    /**
     * A step that executorPinpadTransaction runs against the pinpad; the pinpad is null when
     * PinpadManager holds none.
     */
    interface PinpadRunnable {

        @Throws(IOException::class)
        suspend fun run(pinpad: Pinpad?)
    }

    /**
     * Runs r in the caller's coroutine instead of launching, so update steps happen in sequence.
     * Failures are published as T_PINPAD_EXCEPTION events and rethrown, which lets loadUpdates
     * skip the firmware step when a config step fails. A null pinpad throws NullPointerException
     * before the inner try, so that case propagates without an event.
     */
    @Throws(IOException::class)
    internal suspend fun executorPinpadUpdate(r: PinpadUpdateRunnable) {

        try {

            val pinpad = PinpadManager.instance().pinpad()!!

            // Drawn on the pinpad display before the update step starts.
            pinpad.uiDrawString("Processing,\nPlease wait.")

            Log.d(TAG, "pinpad.isActive = ${pinpad.isActive()}")

            try {

                r.run(pinpad)
            } catch (e: PinpadException) {

                e.printStackTrace()
                val errors = StringWriter()
                e.printStackTrace(PrintWriter(errors))

                Log.d(TAG, "Pinpad error: $errors")
                pinpadException("Pinpad error: ${errors.toString()}")
                throw e
            } catch (e: IOException) {

                e.printStackTrace()
                Log.d(TAG, "I/O error: " + e.message)
                pinpadException("Pinpad error: ${e.message}")
                throw e
            } catch (e: Exception) {

                e.printStackTrace()
                Log.d(TAG, "Critical error: " + e.message)
                pinpadException("Pinpad error: ${e.message}")
                throw e
            }

        } finally {

            Log.d(TAG, "---> runAsync final")
        }
    }

    /**
     * Same as PinpadRunnable, except the pinpad is non-null because executorPinpadUpdate unwraps
     * it first.
     */
    interface PinpadUpdateRunnable {

        @Throws(IOException::class)
        suspend fun run(pinpad: Pinpad)
    }

    /**
     * The bus event carries only the text, not the exception.
     */
    private fun pinpadException(message: String) {

        sendToEventChannel(BusEvent(BusEventType.T_PINPAD_EXCEPTION, message))
    }

    /**
     * Calls onPrintStart on the main thread, and notifyPrintFinish on the main thread in finally,
     * so every print attempt produces both calls even when r throws. Exceptions from r are logged,
     * not rethrown. r runs on the caller's dispatcher, which is the IO pool when called from
     * startPrint.
     */
    internal suspend fun executorPrint(r: PrinterRunnable) {

        withContext(Dispatchers.Main) {

            printerListener?.onPrintStart()
        }

        try {

            r.run(PrinterManager.instance().printer)
        } catch (e: IOException) {

            e.printStackTrace()
            Log.d(TAG, "I/O error occurs: " + e.message)
        } catch (e: Exception) {

            e.printStackTrace()
            Log.d(TAG, "Critical error occurs: " + e.message)
        } finally {

            withContext(Dispatchers.Main) {

                notifyPrintFinish()
            }
        }
    }

    /**
     * Amount and purpose of the pending transaction, stored by startTransaction before
     * initPinpadProcess runs.
     */
    internal var mAmount: Double? = null
    internal var mPurpose: String? = null

    /**
     * Set from the ip_address argument of startTransaction. Java callers of the shorter overload
     * pass an empty string.
     */
    internal var ipAddress: String? = null

    /**
     * Source for getLocationStr, which returns 0.0,0.0 while this is null.
     */
    internal var lastLocation: Location? = null

    /**
     * JvmOverloads also exposes a Java overload without ip_address, which passes an empty string.
     * The transaction listener is replaced before the transaction starts, so a previous listener
     * gets no further callbacks.
     */
    @JvmOverloads
    fun startTransaction(
            amount: Double,
            purpose: String,
            transactionListener: MiniPosTransactionListener?,
            ip_address: String? = "") {

        ipAddress = ip_address
        setTransactionListener(transactionListener)
        startTransaction(amount, purpose)
    }

    /**
     * When the pinpad is not allowed, reports the error synchronously on the caller's thread and
     * releases the connection instead of initialising.
     */
    private fun startTransaction(amount: Double, purpose: String) {

        mAmount = amount
        mPurpose = purpose

        if (isPinpadAllowed()) {

            initPinpadProcess()
        } else {

            miniPosTransactionListener?.onUpdateUserInterface(context.getString(R.string.error_using_pinpad))
            miniPosTransactionListener?.onStateChanged(MiniPosState.ALERT)
            miniPosTransactionListener?.onExeption("Terminal use error")

            PinpadManager.instance().release()
        }
    }

    /**
     * Sends an already assembled transaction straight to the backend on the calling thread,
     * skipping the pinpad flow. The result is the TransactionData or null, as processTransaction
     * decides.
     */
    fun startTransaction(transaction: Transaction) = processTransaction(transaction)

    /**
     * Forces the version check on, so this session always asks the backend for versions; the flag
     * stays true afterwards.
     */
    fun startCheckUpdate() {

        checkPinpadVersionUpdates = true
        initPinpadProcess()
    }

    /**
     * Card step of a transaction. It shows the state and text for code 0x15 (WAITING_CARD with the
     * present-card message), then passes the pinpad to StartTransactionRunnable inside
     * executorPinpadTransaction, so its errors become bus events.
     */
    internal fun startTransaction() {

        Log.d(TAG, "*** Start transaction ***")

        executorPinpadTransaction(object : PinpadRunnable {
            @Throws(IOException::class)
            override suspend fun run(pinpad: Pinpad?) {

                withContext(Dispatchers.Main) {

                    miniPosTransactionListener?.onStateChanged(getStateFromMessage(0x15))
                    miniPosTransactionListener?.onUpdateUserInterface(getUserMessage(0x15))
                }

                // wait for the terminal response of the transaction
                StartTransactionRunnable(this@MiniPosManager).run(pinpad)
            }
        })
    }

    /**
     * Maps a pinpad message code to a localised string; 0x15 and 0x21 share the present-card text.
     * An unknown code returns the not-available text followed by the code in decimal, so 0x30
     * gives that text with 48 appended.
     */
    internal fun getUserMessage(id: Int): String {

        return when (id) {

            0x00 -> context.getString(R.string.EMV2_MESSAGE_NOT_WORKING)
            0x03 -> context.getString(R.string.EMV2_MESSAGE_APPROVED)
            0x07 -> context.getString(R.string.EMV2_MESSAGE_DECLINED)
            0x09 -> context.getString(R.string.EMV2_EMV2_MESSAGE_PLEASE_ENTER_PIN)
            0x89 -> context.getString(R.string.EMV2_MESSAGE_ENTER_PIN_ON_PHONE)
            0xFF -> context.getString(R.string.EMV2_MESSAGE_NA)
            0x0F -> context.getString(R.string.EMV2_MESSAGE_ERROR_PROCESSING)
            0x10 -> context.getString(R.string.EMV2_MESSAGE_REMOVE_CARD)
            0x20 -> context.getString(R.string.EMV2_MESSAGE_SEE_PHONE)
            0x21 -> context.getString(R.string.EMV2_MESSAGE_PRESENT_CARD)

            0x14 -> context.getString(R.string.EMV2_MESSAGE_IDLE)
            0x15 -> context.getString(R.string.EMV2_MESSAGE_PRESENT_CARD)
            0x16 -> context.getString(R.string.EMV2_MESSAGE_PROCESSING)
            0x17 -> context.getString(R.string.EMV2_MESSAGE_CARD_READ_OK_REMOVE)
            0x18 -> context.getString(R.string.EMV2_MESSAGE_TRY_OTHER_INTERFACE)
            0x19 -> context.getString(R.string.EMV2_MESSAGE_CARD_COLLISION)
            0x1A -> context.getString(R.string.EMV2_MESSAGE_SIGN_APPROVED)
            0x1B -> context.getString(R.string.EMV2_MESSAGE_ONLINE_AUTHORISATION)
            0x1C -> context.getString(R.string.EMV2_MESSAGE_TRY_OTHER_CARD)
            0x1D -> context.getString(R.string.EMV2_MESSAGE_INSERT_CARD)
            0x1E -> context.getString(R.string.EMV2_MESSAGE_CLEAR_DISPLAY)
            else -> context.getString(R.string.EMV2_MESSAGE_NA) + id
        }
    }

    /**
     * Uses the same codes as getUserMessage, so keep both tables in step when adding a code. Any
     * code not listed here, such as 0x30, maps to ALERT.
     */
    internal fun getStateFromMessage(id: Int): MiniPosState {

        return when (id) {

            0x00 -> MiniPosState.ALERT
            0x03 -> MiniPosState.COMPLETED
            0x07 -> MiniPosState.ALERT
            0x09 -> MiniPosState.PIN_REQUEST
            0x89 -> MiniPosState.ALERT
            0xFF -> MiniPosState.ALERT
            0x0F -> MiniPosState.PIN_REQUEST
            0x10 -> MiniPosState.ALERT
            0x20 -> MiniPosState.PROCESSING
            0x21 -> MiniPosState.WAITING_CARD

            0x14 -> MiniPosState.ALERT
            0x15 -> MiniPosState.WAITING_CARD
            0x16 -> MiniPosState.PROCESSING
            0x17 -> MiniPosState.ALERT
            0x18 -> MiniPosState.ALERT
            0x19 -> MiniPosState.ALERT
            0x1A -> MiniPosState.COMPLETED
            0x1B -> MiniPosState.PROCESSING
            0x1C -> MiniPosState.ALERT
            0x1D -> MiniPosState.WAITING_CARD
            0x1E -> MiniPosState.PROCESSING

            else -> MiniPosState.ALERT
        }
    }

    /**
     * Returns the whole seconds elapsed since the fixed GMT midnight parsed below, using a
     * seconds-only Joda period. Example: one day after that instant, it returns 86400. The Int
     * result covers roughly 68 years from that start.
     */
    internal fun getPacketID(): Int {

        val dtBefore = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss")
                .withZone(DateTimeZone.forID("GMT"))
                .parseDateTime("20170101 00:00:00")

        val dtAfter = DateTime(DateTimeZone.forID("GMT"))

        val period = Period(dtBefore, dtAfter, PeriodType.seconds())

        Log.d(TAG, "PacketID->${period.seconds}")

        return period.seconds
    }

    /**
     * Logs a BER-TLV list one line per tag. Primitive tags are logged as hex tag plus value hex. A
     * constructed tag is followed by its parsed children, each nesting level indented two more
     * spaces. When a constructed value cannot be parsed as a list, the tag line carries the raw
     * value hex and no children are logged.
     */
    internal fun log(text: String, data: List<BerTlv>) {

        var s: String

        for (tlv in data) {

            val tag = tlv.tag

            if (tag.isConstructed) {

                s = Integer.toHexString(tag.toIntValue()) + " (CONSTRUCTED)"

                try {

                    val child = BerTlv.createList(tlv.value)

                    Log.d(TAG, text + s)

                    log("  $text", child)
                } catch (e: Exception) {

                    Log.d(TAG, text + s + tlv.valueHexString)
                }

            } else {

                s = Integer.toHexString(tag.toIntValue()) + ", " + tlv.valueHexString

                Log.d(TAG, text + s)
            }
        }
    }

    /**
     * Renders each byte as two uppercase hex digits plus a space, so the result has three
     * characters per byte, including a trailing space. Example: bytes 0x3A and 0x05 give "3A 05 ".
     * A null buffer throws NullPointerException.
     */
    internal fun byteArrayToHexString(buffer: ByteArray?): String {

        val bytes = buffer!!

        var i = 0
        var j = 0

        val cs = CharArray(bytes.size * 3)

        while (i < bytes.size) {

            // Masking with 0xFF before the shift stops negative bytes from sign-extending; byte
            // 0xF3 yields nibbles 15 and 3.
            var a = (bytes[i].toInt() and 0xFF) shr 4
            var b = bytes[i].toInt() and 0xF

            // 48 is '0' and 65 is 'A', so nibble values 10 to 15 become A to F.
            a = if (a < 10) a + 48 else a + 65 - 10
            cs[j++] = a.toChar()
            b = if (b < 10) b + 48 else b + 65 - 10
            cs[j++] = b.toChar()
            cs[j++] = ' '

            i++
        }

        return String(cs)
    }

    /**
     * A null listener makes the call a no-op. Each call creates its own scope with no dispatcher,
     * so reverseOnIo starts on Dispatchers.Default, and dispose does not cancel these scopes.
     */
    fun reverse(serialNumber: String, id: String, reverseListener: MiniPosReverseListener?) {

        if (reverseListener == null) {
            return
        }

        val scopeReverse = CoroutineScope(SupervisorJob())

        scopeReverse.launch {

            reverseOnIo(serialNumber, id, reverseListener)
        }
    }

    /**
     * Same pattern as reverse: a null listener is a no-op, and requestStatement runs in a new
     * scope on the default dispatcher.
     */
    fun statement(serialNumber: String, startDate: String, endDate: String, statementListener: MiniPosStatementListener?) {

        if (statementListener == null) {
            return
        }

        val scopeStatement = CoroutineScope(SupervisorJob())

        scopeStatement.launch {

            requestStatement(serialNumber, startDate, endDate, statementListener)
        }
    }

    /**
     * Returns TransactionData only when the call succeeds and its payload reports success. A
     * successful call with an unsuccessful payload returns null after a log line. An error result
     * is also published as a T_RESPONSE_ERROR bus event before null is returned.
     */
    internal fun processTransaction(td: Transaction): TransactionData? {

        val call = mposRestService.transaction(
                td.sn,
                td.merchant,
                td.emv_data,
                td.track2,
                td.pos_entry_mode,
                td.amount_encrypted,
                td.purpose,
                td.pinblock,
                td.dukpt_ksn,
                td.encryptedIP,
                td.encryptedLocation)

        val result = mposRestService.execute(call)

        if (result.isSuccess) {
            if (result.data!!.isSuccess) {

                Log.d(TAG, "processTransaction SUCCESS")
                return result.`data` as TransactionData
            } else {

                Log.d(TAG, "processTransaction NOT SUCCESS")
            }
        } else if (result.isError) {

            sendToEventChannel(BusEvent(BusEventType.T_RESPONSE_ERROR, result))
        }

        return null
    }

    /**
     * td.transactionData must be set, or the !! throws; a null id is sent as an empty string. The
     * result is handled the same way as in processTransaction.
     */
    internal fun reverseTransaction(td: Transaction): TransactionData? {

        val call = mposRestService.reverse(td.sn, td.transactionData!!.id ?: "")
        val result = mposRestService.execute(call)

        if (result.isSuccess) {

            if (result.data!!.isSuccess) {

                Log.d(TAG, "reverseTransaction SUCCESS")
                return result.`data` as TransactionData
            } else {

                Log.d(TAG, "reverseTransaction NOT SUCCESS")
            }
        } else if (result.isError) {

            sendToEventChannel(BusEvent(BusEventType.T_RESPONSE_ERROR, result))
        }

        return null
    }

    private fun logPinpadInfo(pinpadInfo: PinpadInfo?) {

        if (pinpadInfo == null) {
            return
        }

        Log.d(TAG, "  Serial number: " + pinpadInfo.deviceSerialNumber)
        Log.d(TAG, "  Firmware name: " + pinpadInfo.firmwareName)
        Log.d(TAG, "  Application name: " + pinpadInfo.applicationName)
        Log.d(TAG, "  Application version: " + pinpadInfo.applicationVersion)
        Log.d(TAG, "  Firmware Version: " + pinpadInfo.firmwareVersion)
        Log.d(TAG, "  contactConfigurationVersion =" + pinpadInfo.contactConfigurationVersion)
        Log.d(TAG, "  contactCAPKVersion =" + pinpadInfo.contactCAPKVersion)
        Log.d(TAG, "  contactlessConfigurationVersion =" + pinpadInfo.contactlessConfigurationVersion)
        Log.d(TAG, "  contactlessCAPKVersion =" + pinpadInfo.contactlessCAPKVersion)
        Log.d(TAG, "  production =" + pinpadInfo.isProduction)
        Log.d(TAG, " Battery voltage " + pinpadInfo.voltage)
        Log.d(TAG, " Battery Capacity: " + pinpadInfo.capacity)
        Log.d(TAG, " Battery isLowBattery: " + pinpadInfo.isLowBattery)
    }

    /**
     * Returns true only when the call succeeds and its payload reports success. On an error
     * result, the error listener, if set, is called on the main thread. Code 401 triggers
     * onUnauthorized, code 0 passes the server message, and any other code gives a fixed
     * verification error text.
     */
    internal suspend fun bind(serialNumber: String): Boolean {

        val call = mposRestService.bind(serialNumber)
        val result = mposRestService.execute(call)

        if (result.isSuccess) {
            if (result.data!!.isSuccess) {

                Log.d(TAG, "onBindRespose SUCCESS")
                return true
            }
        } else if (result.isError) {

            Log.d(TAG, "onBindRespose ERROR: code=${result.error!!.code} ${result.error!!.message}")

            if (miniPosServiceErrorListener != null) {

                when (result.error!!.code) {
                    401 -> withContext(Dispatchers.Main) { miniPosServiceErrorListener?.onUnauthorized() }
                    0 -> withContext(Dispatchers.Main) { miniPosServiceErrorListener?.onError(result.error!!.message) }
                    else -> withContext(Dispatchers.Main) { miniPosServiceErrorListener?.onError(context.getString(R.string.error_verified_pinpad)) }
                }
            }
        }

        return false
    }

    /**
     * Sends the pinpad's identity and installed versions, with the EMV versions as strings.
     * Returns the UpdatesResponse when call and payload both succeed, else null. Error codes reach
     * the error listener as in bind, with a version-specific text for other codes. In recovery,
     * the firmware, application and EMV fields keep whatever PinpadInfo starts with, because
     * getPinpadInfo skips them.
     */
    internal suspend fun versions(pinpadInfo: PinpadInfo): UpdatesResponse? {

        val call = mposRestService.versions(
                pinpadInfo.deviceSerialNumber,
                pinpadInfo.isProduction,
                pinpadInfo.mposVersion,
                pinpadInfo.applicationVersion,
                pinpadInfo.firmwareVersion,
                pinpadInfo.contactConfigurationVersion.toString(),
                pinpadInfo.contactCAPKVersion.toString(),
                pinpadInfo.contactlessConfigurationVersion.toString(),
                pinpadInfo.contactlessCAPKVersion.toString())

        val result = mposRestService.execute(call)

        if (result.isSuccess) {

            if (result.data!!.isSuccess) {

                Log.d(TAG, "onVersionsRespose SUCCESS")
                return result.`data` as UpdatesResponse
            }
        } else if (result.isError) {

            Log.d(TAG, "onVersionsRespose ERROR: code=${result.error!!.code} ${result.error!!.message}")

            if (miniPosServiceErrorListener != null) {

                when (result.error!!.code) {
                    401 -> withContext(Dispatchers.Main) { miniPosServiceErrorListener?.onUnauthorized() }
                    0 -> withContext(Dispatchers.Main) { miniPosServiceErrorListener?.onError(result.error!!.message) }
                    else -> withContext(Dispatchers.Main) { miniPosServiceErrorListener?.onError(context.getString(R.string.error_get_verions_pinpad)) }
                }
            }
        }

        return null
    }

    /**
     * Always reads identification and hardware status: serial, names, voltage, capacity and
     * low-battery flag. The firmware and application versions and the four EMV versions are read
     * only when recovery is false. The EMV info is read between emv2Initialize and
     * emv2Deinitialise.
     */
    @Throws(Exception::class)
    internal fun getPinpadInfo(pinpad: Pinpad?, recovery: Boolean): PinpadInfo {

        val pinpadInfo = PinpadInfo()

        try {

            val deviceInfo: DeviceInfo
            val pinpadStatus: HardwareInfo
            val devInfo: DeviceInfo
            val emv2Info: EMV2Info

            Log.d(TAG, "Get device information")

            deviceInfo = pinpad!!.identification
            pinpadStatus = pinpad.sysGetHardwareInfo()

            if (!recovery) {

                pinpadInfo.firmwareVersion = deviceInfo.firmwareVersion
                pinpadInfo.applicationVersion = deviceInfo.applicationVersion
            }
            pinpadInfo.deviceSerialNumber = deviceInfo.deviceSerialNumber
            pinpadInfo.applicationName = deviceInfo.applicationName
            pinpadInfo.firmwareName = deviceInfo.firmwareName
            pinpadInfo.voltage = pinpadStatus.voltage
            pinpadInfo.capacity = pinpadStatus.capacity
            pinpadInfo.isLowBattery = pinpadStatus.isLowBattery

            devInfo = deviceInfo
            pinpadInfo.isProduction = isProduction(devInfo)
            pinpadInfo.mposVersion = getMposVersion(devInfo)

            if (!recovery) {

                pinpad.emv2Initialize()
                emv2Info = pinpad.emv2GetInfo()
                pinpad.emv2Deinitialise()

                pinpadInfo.contactConfigurationVersion = emv2Info.contactConfigurationVersion
                pinpadInfo.contactCAPKVersion = emv2Info.contactCAPKVersion

                pinpadInfo.contactlessConfigurationVersion = emv2Info.contactlessConfigurationVersion
                pinpadInfo.contactlessCAPKVersion = emv2Info.contactlessCAPKVersion
            }

            return pinpadInfo
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * A printing step passed to executorPrint; the printer is null when PrinterManager holds none.
     */
    internal interface PrinterRunnable {

        @Throws(IOException::class)
        fun run(printer: Printer?)
    }

    private fun isProduction(devInfo: DeviceInfo): Boolean {

        var result = true

        if (devInfo.loaderName.equals("LD BLUPAD", ignoreCase = true)) {

            if (devInfo.loaderVersion[0] == '2') {
                result = !devInfo.pkaaVersion.equals("0.1.0.0", ignoreCase = true)
            } else if (devInfo.loaderVersion[0] == '3') {
                result = !devInfo.pkaaVersion.equals("0.1.0.0", ignoreCase = true)
            }
        }

        return result
    }

    /**
     * Returns 1 for an LD BLUPAD loader starting with 2, 2 for one starting with 3, and an empty
     * string otherwise. The production check inside only picks the log line.
     */
    private fun getMposVersion(devInfo: DeviceInfo): String {

        if (devInfo.loaderName.equals("LD BLUPAD", ignoreCase = true)) {
            Log.d(TAG, "devInfo.getLoaderVersion()=" + devInfo.loaderVersion)
            if (devInfo.loaderVersion[0] == '2') {

                if (devInfo.pkaaVersion.equals("0.1.0.0", ignoreCase = true)) {
                    Log.d(TAG, "BP - 50 v1 Development ")
                } else {
                    Log.d(TAG, "BP - 50 v1 Production ")
                }

                return "1"
            } else if (devInfo.loaderVersion[0] == '3') {

                if (devInfo.pkaaVersion.equals("0.1.0.0", ignoreCase = true)) {
                    Log.d(TAG, "BP - 50 v2 Development ")
                } else {
                    Log.d(TAG, "BP - 50 v2 Production ")
                }

                return "2"
            }
        }

        return ""
    }

    /**
     * Runs configUpdate and then firmwareUpdate in the current coroutine. Success clears the
     * recovery flag and notifies success on the main thread. Any exception notifies an error
     * instead, and one thrown by the config step skips the firmware step. onStartLoadUpdates is
     * called on the caller's thread, not on the main thread.
     */
    internal suspend fun loadUpdates() {

        miniPosUpdateListener?.onStartLoadUpdates()

        // Publishes 0 before any step, so observers see the new run counting from zero.
        counter = 0
        sendToUpdateCounterChannel(counter)

        isUpdatesProcess = true
        try {
            configUpdate()
            firmwareUpdate()

            Log.d(TAG, "Config update : onComplete")

            // Recovery is cleared only after both steps succeed, so a failed run leaves the flag
            // as it was.
            PreferenceProvider.setRecovery(context, false)

            withContext(Dispatchers.Main) {

                notifyLoadUpdatesSuccess()
            }
        } catch (e: Exception) {

            e.printStackTrace()
            Log.d(TAG, e.message)

            withContext(Dispatchers.Main) {

                notifyLoadUpdatesError()
            }
        }

        // Runs after both outcomes, so the pinpad is released and isUpdatesProcess cleared even
        // when the update failed.
        isPinpadUpdated = true
        PinpadManager.instance().release()

        isUpdatesProcess = false
    }

    /**
     * Loads up to four EMV components in a fixed order: contact CA keys, contact configuration,
     * contactless configuration, contactless CA keys. A component is loaded when
     * UpdateConfigHelper knows a remote version for it and either recovery is on or the installed
     * version, as a string, differs from the remote one.
     */
    @Throws(IOException::class)
    internal suspend fun configUpdate() {

        Log.d(TAG, "*** config Update ***")

        executorPinpadUpdate(object : PinpadUpdateRunnable {
            @Throws(IOException::class)
            override suspend fun run(pinpad: Pinpad) {

                var emv2Info: EMV2Info? = null

                // In recovery the installed versions are not read and emv2Info stays null, so
                // every component with a remote version is loaded.
                if (!PreferenceProvider.getRecovery(context)) {

                    pinpad.emv2Initialize()
                    emv2Info = pinpad.emv2GetInfo()

                    Log.d(TAG, "contactCAPKVersion =" + emv2Info.contactCAPKVersion)
                    Log.d(TAG, "contactConfigurationVersion =" + emv2Info.contactConfigurationVersion)

                    Log.d(TAG, "contactlessConfigurationVersion =" + emv2Info.contactlessConfigurationVersion)
                    Log.d(TAG, "contactlessCAPKVersion =" + emv2Info.contactlessCAPKVersion)
                }

                var updateVersion = updateConfigHelper.getUpdateVersionForConfigId("contactCAPKVersion")

                // Example: installed contactCAPKVersion 5 with remote "6" loads the keys, while
                // remote "5" skips them. The counter is published before the data is read, so it
                // also counts a step that then fails.
                if (updateVersion != null &&
                        (emv2Info == null || emv2Info.contactCAPKVersion.toString() != updateVersion.remoteVersion)) {

                    Log.d(TAG, "Load contact CA keys")
                    sendToUpdateCounterChannel(++counter)

                    val inputStream: InputStream

                    val config: ByteArray
                    // A missing stream (the !!) and unreadable data both land here and become an
                    // IOException naming the component. That exception stops the remaining
                    // components and, through loadUpdates, the firmware step.
                    try {
                        inputStream = updateConfigHelper.getInputStream(updateVersion)!!
                        config = Utils.readConfig(inputStream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw IOException("Invalid contact CA keys")
                    }

                    pinpad.emv2LoadContactCAPK(config)
                }

                updateVersion = updateConfigHelper.getUpdateVersionForConfigId("contactConfigurationVersion")

                if (updateVersion != null &&
                        (emv2Info == null || emv2Info.contactConfigurationVersion.toString() != updateVersion.remoteVersion)) {

                    Log.d(TAG, "Load contact configuration data")
                    sendToUpdateCounterChannel(++counter)

                    val inputStream: InputStream

                    val config: ByteArray
                    try {
                        inputStream = updateConfigHelper.getInputStream(updateVersion)!!
                        config = Utils.readConfig(inputStream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw IOException("Invalid ContactEMVConfiguration data")
                    }

                    pinpad.emv2LoadContactConfiguration(config)
                }

                updateVersion = updateConfigHelper.getUpdateVersionForConfigId("contactlessConfigurationVersion")

                if (updateVersion != null &&
                        (emv2Info == null || emv2Info.contactlessConfigurationVersion.toString() != updateVersion.remoteVersion)) {

                    Log.d(TAG, "Load contactless configuration data")
                    sendToUpdateCounterChannel(++counter)

                    val inputStream: InputStream

                    val config: ByteArray
                    try {
                        inputStream = updateConfigHelper.getInputStream(updateVersion)!!
                        config = Utils.readConfig(inputStream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw IOException("Invalid ContactlessEMVConfiguration data")
                    }

                    pinpad.emv2LoadContactlessConfiguration(config)
                }

                updateVersion = updateConfigHelper.getUpdateVersionForConfigId("contactlessCAPKVersion")

                if (updateVersion != null &&
                        (emv2Info == null || emv2Info.contactlessCAPKVersion.toString() != updateVersion.remoteVersion)) {

                    Log.d(TAG, "Load contactless CA keys")
                    sendToUpdateCounterChannel(++counter)

                    val inputStream: InputStream

                    val config: ByteArray
                    try {
                        inputStream = updateConfigHelper.getInputStream(updateVersion)!!
                        config = Utils.readConfig(inputStream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw IOException("Invalid contactless CA keys data")
                    }

                    pinpad.emv2LoadContactlessCAPK(config)
                }

                Log.d(TAG, "Deinitialise Payment Engine")
                // Reached only when no load threw; an exception skips this call.
                pinpad.emv2Deinitialise()
            }
        })
    }

    /**
     * Wraps loadFmApp in executorPinpadUpdate, so its failures are published and rethrown like
     * config failures.
     */
    @Throws(IOException::class)
    internal suspend fun firmwareUpdate() {

        Log.d(TAG, "*** Update FW ***")

        executorPinpadUpdate(object : PinpadUpdateRunnable {
            @Throws(IOException::class)
            override suspend fun run(pinpad: Pinpad) {

                loadFmApp(pinpad)
            }
        })
    }

    /**
     * Takes the application image first and the firmware image second, each only when a remote
     * version exists, and returns without a restart when there is neither. Each image is read into
     * a buffer sized by available() and sent with sysUpdateFirmware. Afterwards the pinpad is
     * restarted, and an IOException from the restart is only logged, so the update still counts as
     * successful.
     */
    @Throws(IOException::class)
    private fun loadFmApp(pinpad: Pinpad) {

        val updateVerions: MutableList<UpdateVersion>
        var data: ByteArray? = null

        Log.d(TAG, "Updating application/fw :")

        updateVerions = ArrayList<UpdateVersion>()
        var updateVersion = updateConfigHelper.getUpdateVersionForConfigId("applicationVersion")

        updateVersion?.let { updateVerions.add(it) }

        updateVersion = updateConfigHelper.getUpdateVersionForConfigId("firmwareVersion")

        updateVersion?.let { updateVerions.add(it) }

        if (updateVerions.size == 0) {
            return
        }

        try {
            for (version in updateVerions) {

                sendToUpdateCounterChannel(++counter)

                val inputStream = updateConfigHelper.getInputStream(version)

                try {
                    Log.d(TAG, "${version.configId} Counter = $counter \n")
                    Log.d(TAG, " Updating ... ${version.configId} \n")

                    // The buffer is filled by a single read call. The finally block closes the
                    // stream on failure too, and closing an already closed stream has no effect.
                    data = ByteArray(inputStream!!.available())

                    Log.d(TAG, "Updating ... ${data.size}\n")

                    inputStream.read(data)
                    inputStream.close()
                    pinpad.sysUpdateFirmware(data)
                } finally {
                    inputStream?.close()
                }
            }
        } catch (e: IOException) {

            Log.d(TAG, "IOException 1")
            e.printStackTrace()
            throw e
        }

        try {

            pinpad.sysRestart()
        } catch (e: IOException) {

            Log.d(TAG, "IOException 2")
            e.printStackTrace()
        }

        Log.d(TAG, "Updating APP/FW complete")
    }

    /**
     * Called by UpdateConfigHelper when downloads finish. It starts a pinpad session only when no
     * update run is marked active. It sets the flag first, so further success callbacks are
     * ignored until the flag is cleared.
     */
    override fun onDownloadUpdatesSuccess() {

        Log.d(TAG, "onDownloadUpdatesSuccess")

        if (!isUpdatesProcess) {
            isUpdatesProcess = true
            initPinpadProcess()
        }
    }

    /**
     * Forwards the progress value on whatever thread UpdateConfigHelper calls from.
     */
    override fun onDownloadProgressUpdate(progress: Int) {

        miniPosUpdateListener?.onDownloadUpdateProgress(progress)
    }

    /**
     * Collects optional settings. build() creates the manager, which publishes itself in INSTANCE,
     * and returns nothing, so callers get the manager from MiniPosManager.instance().
     */
    class Builder(
            private val context: Context,
            private val baseURL: String,
            private val tokenRepository: MiniPosTokenRepository) {

        private val retrofitBuilder = Retrofit.Builder()

        private val okHttpBuilder = OkHttpClient().newBuilder()

        private val gsonBuilder = GsonBuilder()

        private var fusedLocationClient: FusedLocationProviderClient? = null
        /**
         * Off by default; when on, full HTTP bodies are logged.
         */
        private var enableLogging: Boolean = false

        private var localDownloadUrl: String? = null

        private var expiredDownloadTimeMinutes = EXPIRED_DOWNLOAD_TIME_MINUTES

        fun setEnableLogging(enableLogging: Boolean): Builder {

            this.enableLogging = enableLogging

            return this
        }

        fun setLocalDownloadUrl(localDownloadUrl: String?): Builder {

            this.localDownloadUrl = localDownloadUrl

            return this
        }

        fun setExpiredDownloadTimeMinutes(expiredDownloadTimeMinutes: Long): Builder {

            this.expiredDownloadTimeMinutes = expiredDownloadTimeMinutes

            return this
        }

        /**
         * Builds a new Gson and logging interceptor each time but adds them to the same OkHttp
         * builder field. Calling build twice on one Builder therefore adds the interceptors twice.
         */
        fun build() {

            // Date pattern Gson uses for every Date field in requests and responses.
            val dateFormat = "yyyyMMdd HH:mm:ss Z"

            val mposVersion = try {
                "1.5.2"
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }

            val gson = gsonBuilder.setDateFormat(dateFormat).create()

            val logging = HttpLoggingInterceptor()
            logging.level = if (enableLogging)
                HttpLoggingInterceptor.Level.BODY
            else
                HttpLoggingInterceptor.Level.NONE

            val acceptLanguageInterceptor = AcceptLanguageInterceptor()
            val addCookiesInterceptor = AddCookiesInterceptor(tokenRepository )
            val sdkVersionInterceptor = SdkVersionInterceptor(mposVersion)

            // OkHttp runs application interceptors in the order they are added, so the logger sees
            // each request after the cookie interceptor and before the language and SDK-version
            // interceptors. Connect and read timeouts are both 60 s.
            okHttpBuilder.addInterceptor(addCookiesInterceptor)
                    .addInterceptor(logging)
                    .addInterceptor(acceptLanguageInterceptor)
                    .addInterceptor(sdkVersionInterceptor)
                    .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                    .readTimeout(60000L, TimeUnit.MILLISECONDS)

            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
                    ?: throw IllegalStateException("FusedLocationProviderClient not found")

            // The constructor's init block stores the new object in INSTANCE; the reference
            // returned here is dropped.
            MiniPosManager(
                    context, baseURL, gson,
                    okHttpBuilder, retrofitBuilder, fusedLocationClient!!, localDownloadUrl, expiredDownloadTimeMinutes)

            Log.d(TAG, "instance= $INSTANCE")
        }
    }

    private val okHttpClient: OkHttpClient
    private val retrofit: Retrofit

    val mposRestService: MposRestService

    val updateConfigHelper: UpdateConfigHelper

    /**
     * Cleared in init and at the start of each initPinpadProcess. Set true when loadUpdates ends,
     * whether or not the update succeeded.
     */
    internal var isPinpadUpdated = false

    private val fusedLocationClient: FusedLocationProviderClient

    /**
     * Runs after all property initialisers declared above it, so the channels and scopes exist
     * before the observers are launched at the end. INSTANCE is published once the REST service
     * exists and before UpdateConfigHelper is built with this as its listener.
     */
    init {
        Log.d(TAG, "INIT")

        okHttpClient = okHttpClientBuilder.build()
        JodaTimeAndroid.init(context)

        retrofit = retrofitBuilder
                .baseUrl(baseURL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()

        val mposApi = retrofit
                .create(IMposService::class.java)

        mposRestService = MposRestServiceImpl(context, retrofit, mposApi)

        INSTANCE = this

        updateConfigHelper = UpdateConfigHelper(context, localDownloadUrl, expiredDownloadTimeMinutes, this)

        isPinpadUpdated = false

        fusedLocationClient = fusedLocationProviderClient

        observeEventBroadcast()
        observeCounterLoadUpdates()
    }

    /**
     * Runs observeLoadCounter in its own main-thread scope, which is not among the scopes dispose
     * cancels.
     */
    private fun observeCounterLoadUpdates() {

        CoroutineScope(SupervisorJob() + Dispatchers.Main)
                .launch {

                    observeLoadCounter()
                }
    }

    /**
     * Runs on scopeObserveEvent, so dispose stops this observer.
     */
    private fun observeEventBroadcast() {

        scopeObserveEvent.launch {

            observeEvents()
        }
    }

    /**
     * A synchronous check, unlike connectToPinpad. With Bluetooth off, it asks the listener to
     * enable it and stops. Otherwise isConnected(initSound) chooses between onConnectionFailed and
     * onConnectionSuccess with the current serial, all on the caller's thread. JvmOverloads gives
     * Java an overload with initSound true.
     */
    @JvmOverloads
    fun initPinpad(connectionListener: MiniPosConnectionListener?, updateListener: MiniPosUpdateListener?, initSound: Boolean = true) {

        setPinpadConnectionListener(connectionListener)
        setPinpadUpdateListener(updateListener)

        //init bluetooth
        if (!isBluetoothEnabled()) {
            pinpadConnectionListener?.onBluetoothRequest()
            return
        }

        if (!PinpadManager.instance().isConnected(initSound)) {

            Log.d(TAG, "Pinpad disconnected ")
            pinpadConnectionListener?.onConnectionFailed()
        } else {

            val deviceInfo = PinpadManager.instance().deviceInfo

            pinpadConnectionListener?.onConnectionSuccess(deviceInfo.deviceSerialNumber)
        }
    }

    /**
     * False when the device has no Bluetooth adapter or the adapter is off.
     */
    fun isBluetoothEnabled(): Boolean {

        var bleEnabled = false
        if (BluetoothAdapter.getDefaultAdapter() != null) {

            val bluetooth = BluetoothAdapter.getDefaultAdapter()

            if (bluetooth.isEnabled) {

                bleEnabled = true
            }
        }

        return bleEnabled
    }

    /**
     * Unlike initPinpad, a device with no adapter skips the Bluetooth request and goes straight to
     * the printer connection check.
     */
    fun initPrinter(connectionListener: MiniPosConnectionListener) {

        setPrinterConnectionListener(connectionListener)
        //init bluetooth
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            val bluetooth = BluetoothAdapter.getDefaultAdapter()
            if (!bluetooth.isEnabled) {

                // попросим включить bluetooth адаптер
                printerConnectionListener?.onBluetoothRequest()
                return
            }
        }

        if (!PrinterManager.instance().isConnected) {

            Log.d(TAG, "Printer disconnected ")

            printerConnectionListener?.onConnectionFailed()
        } else {

            printerConnectionListener?.onConnectionSuccess(getPrinterSerial())
        }
    }

    /**
     * Copies the bitmap's pixels row by row into a width*height ARGB array, then resets the
     * printer, prints the image centred, feeds paper and flushes. A null printer skips every
     * printer call but still produces executorPrint's start and finish callbacks.
     */
    fun startPrint(bitmap: Bitmap, printerListener: MiniPosPrinterListener?) {

        setPrinterListener(printerListener)

        scopePrinter.launch {

            executorPrint(object : PrinterRunnable {
                @Throws(IOException::class)
                override fun run(printer: Printer?) {

                    val width = bitmap.width
                    val height = bitmap.height
                    val argb = IntArray(width * height)
                    bitmap.getPixels(argb, 0, width, 0, 0, width, height)

                    printer?.reset()
                    printer?.printImage(argb, width, height, Printer.ALIGN_CENTER, true)
                    printer?.feedPaper(110)
                    printer?.flush()
                }
            })
        }
    }

    /**
     * Registers the protocol listener only when the protocol adapter reports the protocol enabled.
     * That listener forwards only the onset of overheating, paper out and low battery, never their
     * clearing. The disconnect listener is always set and needs PrinterManager to hold a printer;
     * otherwise the !! throws, and initPrinterInstance turns that into onConnectionFailed.
     */
    internal fun initPrinterProcess() {

        val protocolAdapter = PrinterManager.instance().protocolAdapter

        if (protocolAdapter.isProtocolEnabled) {

            protocolAdapter.setPrinterListener(object : ProtocolAdapter.PrinterListener {

                override fun onThermalHeadStateChanged(overheated: Boolean) {

                    if (overheated) {

                        Log.d(TAG, "Thermal head is overheated")

                        if (printerListener != null) {
                            printerListener!!.onPrintStateChanged(context.getString(R.string.state_overheated))
                        }
                    }
                }

                override fun onPaperStateChanged(noPaper: Boolean) {

                    if (noPaper) {

                        Log.d(TAG, "Event: Paper out")

                        if (printerListener != null) {
                            printerListener!!.onPrintStateChanged(context.getString(R.string.state_paper_out))
                        }
                    }
                }

                override fun onBatteryStateChanged(lowBattery: Boolean) {

                    if (lowBattery) {

                        Log.d(TAG, "Low battery")

                        if (printerListener != null) {
                            printerListener!!.onPrintStateChanged(context.getString(R.string.state_low_battery))
                        }
                    }
                }
            })
        }

        val printer = PrinterManager.instance().printer

        printer!!.setConnectionListener(object : Printer.ConnectionListener {

            override fun onDisconnect() {

                if (printerConnectionListener != null) {
                    getPrinterConnectionListener()?.onDeviceRelease()
                }
            }
        })
    }

    /**
     * Same pattern as reverse: a null listener is a no-op, and loadMerchant runs in a new scope on
     * the default dispatcher.
     */
    fun merchant(merchantListener: MiniPosMerchantListener?) {

        if (merchantListener == null) {
            return
        }

        val scope = CoroutineScope(SupervisorJob())

        scope.launch {

            loadMerchant(merchantListener)
        }
    }

    /**
     * Same pattern as reverse, with receiptInBackground running in a new scope on the default
     * dispatcher.
     */
    fun receipt(id: String, receiptListener: MiniPosReceiptListener?) {

        if (receiptListener == null) {
            return
        }

        val scope = CoroutineScope(SupervisorJob())
        scope.launch {

            receiptInBackground(id, receiptListener)
        }

    }

    /**
     * Release errors are printed and swallowed.
     */
    fun pinpadRelease() {

        try {

            PinpadManager.instance().release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The disconnect listener is removed before close, so a disconnect raised by closing is not
     * forwarded as onDeviceRelease; errors are printed and swallowed.
     */
    fun printerRelease() {

        try {

            if (PrinterManager.instance().printer != null) {

                PrinterManager.instance().printer!!.setConnectionListener(null)
            }

            PrinterManager.instance().close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Detaches every listener, cancels the three channels and the five member scopes, and cancels
     * UpdateConfigHelper. Coroutines launched later in those scopes never run, so device sessions
     * cannot be started again afterwards. The per-call scopes of reverse, statement, merchant and
     * receipt are not affected.
     */
    @Synchronized
    fun dispose() {

        miniPosServiceErrorListener = null
        miniPosTransactionListener = null
        miniPosUpdateListener = null
        pinpadConnectionListener = null
        printerConnectionListener = null
        printerListener = null

        mposBroadcastChannel.cancel()
        eventBroadcastChannel.cancel()
        counterLoadUpdatesBroadcastChannel.cancel()

        scopeDeviceConnection.cancel()
        scopeInitPinpad.cancel()
        scopeTransaction.cancel()
        scopeObserveEvent.cancel()
        scopePrinter.cancel()

        updateConfigHelper.cancel()
    }

    fun isExistPinpadUpdates() = updateConfigHelper.isExitsUpdates()

    /**
     * Read from PinpadManager on each call. It is checked before a transaction starts and again
     * after pinpad setup.
     */
    fun isPinpadAllowed() = PinpadManager.instance().isAllowed
    
    /**
     * Only the fine location permission is checked.
     */
    internal fun checkUserPermission(): Boolean {
        
        return isPermissionGranted()
    }

    private fun isPermissionGranted(): Boolean {

        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Suspends until the last-known-location task completes. A success resumes with its location,
     * which may itself be null, and failure or cancellation resume with null. The lint suppression
     * means nothing here checks the permission; checkUserPermission is the check this class
     * provides.
     */
    @SuppressLint("MissingPermission")
    internal suspend fun requestLastLocation(): Location? {

        return suspendCancellableCoroutine { cont: CancellableContinuation<Location?> ->

            fusedLocationClient.lastLocation.addOnSuccessListener { location -> cont.resume(location) }
                    .addOnFailureListener { cont.resume(null) }
                    .addOnCanceledListener { cont.resume(null) }
        }
    }

    /**
     * Formats lastLocation with eight decimals in the English locale, so the decimal separator is
     * always a dot. Example: 50.45 and 30.5234 give 50.45000000,30.52340000. With no location, the
     * result is 0.0,0.0.
     */
    fun getLocationStr(): String {

        var loc: String = "0.0,0.0"

        lastLocation?.let {

            val lat = String.format(Locale.ENGLISH, "%.8f", it.latitude)
            val lon = String.format(Locale.ENGLISH, "%.8f", it.longitude)

            loc = "$lat,$lon"
        }

        return loc
    }
}
