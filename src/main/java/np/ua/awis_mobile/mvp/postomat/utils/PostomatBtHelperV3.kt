/*
 * Opens a parcel locker over Bluetooth LE and reports progress, log lines and the final outcome to
 * `listener`. `open` resets the retry state. It then either sends the upload code over a connected
 * `NBControllerClient` or runs the chain `connectPostomat` → `startScan` → `scanCallback` →
 * `requestConnect` → `sendCommand`. Each scan is cut off after `scanDuration` by
 * `stopScanRunnable`, which retries up to `searchRequestLimit` scans in total, and sending the
 * code is retried up to `openRequestLimit` times. Every delayed step runs on `handler`, so `clear`
 * can cancel all pending steps at once. `init` must be called after `listener` is assigned and
 * before `open`.
 */
package np.ua.awis_mobile.mvp.postomat.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.location.LocationManagerCompat

import np.ua.awis_mobile.mvp.postomat.utils.v3.NBControllerClient

class PostomatBtHelperV3(private val activity: Activity) {
    internal val TAG = "PostomatBtHelperV3"

    var listener: OnPostamatListener? = null

    private val tempMacAddress = "50:51:A9:90:ED:17"
    /**
     * Address of the target locker, set by `open` and compared with the device address of every
     * scan result.
     */
    internal var macAddress = ""
    private var uploadCode = ""

    private val scanDuration: Long = 5000
    /**
     * Number of scans started for the current `open` call; `startScan` increments it and `open`
     * resets it to zero.
     */
    private var searchRequestAttempt: Int = 0

    private var openRequestAttempt: Int = 0

    private var client: NBControllerClient? = null

    /**
     * A `Handler` built with no argument is bound to the looper of the thread that constructs this
     * helper, and every scheduled step goes through it.
     */
    internal val handler = Handler()
    @SuppressLint("MissingPermission")
    private val stopScanRunnable = Runnable {
        // Runs only when `scanDuration` passes without a match. With a limit of 3, the first
        // timeout reports attempt 2 and rescans after 1 s, and the second reports attempt 3. After
        // the third scan the count is 3, which is not below 3, so `onSearchError` is raised: three
        // scans in all.
        Log.d(TAG, "Nothing is found")
        stopScan()
        if (searchRequestAttempt < searchRequestLimit) {
            listener?.onNewLog("Почтомат не найден, еще одна попытка")
            // the counter itself is incremented by startScan()
            listener?.onSearchAttempt(searchRequestAttempt + 1)
            startAnotherScan()
        } else {
            listener?.onNewLog("Почтомат не найден")
            listener?.onSearchError()
        }
    }

    private val searchRequestLimit: Int = 3
    private val openRequestLimit: Int = 3

    /**
     * Low-latency mode makes discovery as fast as possible inside the short 5000 ms scan window.
     */
    private val scanSettings: ScanSettings? = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .build()

    /**
     * Resolved on first use; `startScan` and `stopScan` first check that the adapter still has a
     * scanner before touching it.
     */
    private val bleScanner: BluetoothLeScanner by lazy {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        bluetoothAdapter.bluetoothLeScanner
    }
    private var ignoreDisconnect = false

    fun init() {
        // `listener!!` throws if the listener has not been assigned before this call.
        client = NBControllerClient(activity, listener!!)
    }

    @SuppressLint("MissingPermission")
    fun disconnect() {
        clear()
    }

    @SuppressLint("MissingPermission")
    fun unsubscribe() {
        clear()
    }

    fun checkHasBluetooth(): Boolean {
        return BluetoothAdapter.getDefaultAdapter() != null
    }

    /**
     * Метод открытия почтомата: при активном соединении сразу отправляет код,
     * иначе запускает подключение к почтомату
     */
    @SuppressLint("MissingPermission")
    fun open(macAddress: String, uploadCode: String) {
        // Stops any running scan, drops every pending delayed step from earlier attempts and
        // disconnects the client before the new request starts.
        clear()
        this.macAddress = macAddress
        this.uploadCode = uploadCode
        ignoreDisconnect = false
        searchRequestAttempt = 0
        openRequestAttempt = 0

        // With no client (`init` not called), the code falls through to `connectPostomat`.
        client?.let {
            if (it.isConnected()) {
                sendCommand()
            } else {
                connectPostomat()
            }
        } ?: connectPostomat()
    }

    @SuppressLint("MissingPermission")
    private fun connectPostomat() {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter.isEnabled) {
            listener?.onNewLog("Состояние Bluetooth - включен")
            startScan()
        } else {
            listener?.onNewLog("Состояние Bluetooth - выключен")
            listener?.onNewLog("Включение Bluetooth")
            // The result of `enable()` is not checked; scanning simply starts after a fixed 4000
            // ms wait.
            BluetoothAdapter.getDefaultAdapter().enable()
            Handler(Looper.getMainLooper()).post {
                handler.postDelayed({
                    listener?.onNewLog("Состояние Bluetooth - включен")
                    startScan()
                }, 4000)
            }
        }
    }

    /**
     * Метод для запуска сканирования устройств
     */
    internal fun startScan() {
        if (isLocationEnabled()) {
            // Without an LE scanner (for example when Bluetooth is off), the search ends at once
            // with `onSearchError` and no retry.
            if (BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner == null) {
                listener?.onNewLog("Состояние Bluetooth - выключен")
                listener?.onSearchError()
                return
            }
            // Incremented before scanning so that `stopScanRunnable` sees how many scans have
            // already run.
            searchRequestAttempt++
            listener?.onNewLog("Поиск почтомата $macAddress")
            // The timeout is armed first. The scan uses no filters, so every advertisement reaches
            // `scanCallback`, and matching by address happens there.
            stopScanScheduled()
            bleScanner.startScan(null, scanSettings, scanCallback)
        } else {
            listener?.onNewLog("GPS выключен")
            Handler(Looper.getMainLooper()).post { handler.postDelayed({ requestConnect() }, 1000) }
        }
    }

    /**
     * Метод для остановки сканирования устройств
     */
    internal fun stopScan() {
        removeStopScanScheduled()
        if (BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner != null) {
            bleScanner.stopScan(scanCallback)
        }
    }

    /**
     * Метод для запуска процесса остановки сканирования устройств
     */
    @SuppressLint("MissingPermission")
    private fun stopScanScheduled() {
        // Both posts go to the main looper in order, so the old timeout is removed before the new
        // one is scheduled and at most one stays pending.
        removeStopScanScheduled()
        Handler(Looper.getMainLooper()).post { handler.postDelayed(stopScanRunnable, scanDuration) }
    }

    /**
     * Метод для отмены процесса остановки сканирования устройств
     */
    private fun removeStopScanScheduled() {
        Handler(Looper.getMainLooper()).post { handler.removeCallbacks(stopScanRunnable) }
    }

    /**
     * Метод для запуска следующей попытки сканирования устройств
     */
    private fun startAnotherScan() {
        Handler(Looper.getMainLooper()).post {
            handler.postDelayed(
                { startScan() },
                1000
            )
        }
    }

    /**
     * Метод для проверки включения GPS
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    private val scanCallback = object : ScanCallback() {
        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            // Exact, case-sensitive string comparison with `macAddress`.
            if (device.address == macAddress) {
                Log.d(
                    TAG,
                    "ScanCallback|Name: ${device?.name ?: "Unnamed"}, address: ${device?.address}"
                )
                listener?.let { it.onNewLog("Почтомат найден - имя:${device.name ?: "-"}, адрес: ${device.address}") }
                listener?.onNewLog("Уровень сигнала почтомата ${result.rssi}db")
                // `stopScan` also cancels the pending timeout, so `stopScanRunnable` cannot start
                // a retry once the locker is found; the connection request follows 1 s later.
                stopScan()
                Handler(Looper.getMainLooper()).post {
                    handler.postDelayed(
                        {
                            listener?.onNewLog("Попытка соединения")
                            requestConnect()
                        },
                        1000
                    )
                }
            }
        }
    }

    /**
     * Метод для отправки запроса подключения почтомата
     */
    internal fun requestConnect() {
        // The connection result comes back through the lambda as a connected flag plus an optional
        // error.
        client?.connectTo(
            macAddress,
            arrayOf<Long>(3000,3000,5000,7000,7000,7000, 15000, 15000, 15000, 15000, 15000)
        ) { isConnected, e ->
            Log.d(TAG, "isConnected:$isConnected")
            if (isConnected) {
                Log.d(TAG, "Connection successful")
                listener?.onNewLog("Соединение успешно")

                // These subscription messages are logged directly; no subscription call is made
                // here.
                listener?.onNewLog("Подписка на ответы")
                listener?.onNewLog("Подписка успешно")
                sendCommand()
            } else {
                // On failure, the client is disconnected and `onConnectionError` is raised; this
                // method makes no further connection attempt.
                client?.disconnect()
                listener?.onNewLog("Попытка соединения неудачная - ${e?.message}")
                listener?.onConnectionError()
                e?.printStackTrace()
            }
        }
    }

    /**
     * Метод для отправки запроса открытия почтомата
     */
    internal fun sendCommand() {
        // With a limit of 3, each null response schedules a retry after 1 s. After the third
        // failure, the next call lands in the `else` branch and raises `onOpenError`.
        if (openRequestAttempt < openRequestLimit) {
            openRequestAttempt++
            Log.d(TAG, "Send command attempt:$openRequestAttempt")
            listener?.onNewLog("Отправка кода, попытка $openRequestAttempt")
            client?.sendCommand(uploadCode) { response, e ->
                Log.e(TAG, "sendCommand|error:$e")
                Log.e(TAG, "sendCommand|response:$response")
                // Any non-null response counts as success, whatever its content.
                response?.let {
                    listener?.onNewLog("Код успешно отправлен, сообщение от почтомата:$it")
                    listener?.onOpenSuccess(it)
                    ignoreDisconnect = true
                } ?: run {
                    listener?.onNewLog("Не удалось отправить код, еще одна попытка, статус:${e?.message}")
                    handler.postDelayed({ sendCommand() }, 1000)
                }
            }
        } else {
            listener?.onNewLog("Не удалось отправить код")
            // Reset so that a later `sendCommand` call gets a full set of attempts again.
            openRequestAttempt = 0
            listener?.onOpenError()
        }
    }

    private fun clear() {
        stopScan()
        // Passing `null` removes every pending runnable on `handler`, including scan timeouts,
        // rescans, connect delays and send retries.
        Handler(Looper.getMainLooper()).post { handler.removeCallbacksAndMessages(null) }
        client?.disconnect()
        client?.disconnectSerialSocket()
    }
}
