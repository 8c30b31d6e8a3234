/*
 * Runs one Bluetooth LE session with a device picked by MAC address. It scans for the device,
 * connects over GATT, turns on notifications for one characteristic, writes the upload code to it
 * and reports each step and the outcome to the listener. open resets state and starts
 * connectPostomat, which leads to startScan. scanCallback then schedules requestConnect, and
 * gattCallback moves through service discovery, enableNotification, writeDescriptor and
 * writeCharacteristic. Most steps are chained through delayed posts on the shared handler, which
 * clear cancels. The search, connect and write retry counters are shared by these callbacks and
 * reset only by open.
 */
package np.ua.awis_mobile.mvp.postomat.utils

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.UUID

class PostomatBtHelperV2 {

    internal val TAG = "PostomatBtHelperV2"
    var listener: OnPostamatListener? = null

    private var context: Activity? = null

    private val tempMacAddress = "01:06:20:AF:74:00"
    internal val serviceUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
    internal val characteristicUuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
    /**
     * Standard Client Characteristic Configuration descriptor UUID, written to make the device
     * send notifications.
     */
    private val cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * Length of one scan pass; stopScanRunnable fires after this if no matching address was seen.
     */
    private val scanDuration = 15000L // How long to scan for peripherals

    internal val handler = Handler()

    /**
     * With a limit of 3 there are at most three 15 s scan passes, because startScan counts a pass
     * before it runs and stopScanRunnable retries only while the count is below the limit.
     */
    private val searchRequestLimit = 3
    internal val connectRequestLimit = 3
    internal val openRequestLimit = 3

    /**
     * Compared with each scan result's address by exact string equality, so the letter case must
     * match what the scanner reports.
     */
    internal var macAddress = ""
    private var uploadCode = ""

    private var searchRequestAttempt = 0
    internal var connectRequestAttempt = 0
    internal var openRequestAttempt = 0

    private val scanSettings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .build()
    private val bleScanner: BluetoothLeScanner by lazy { BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner }
    internal var btGatt : BluetoothGatt? = null
    internal var btDevice : BluetoothDevice? = null

    /**
     * Set once a notification arrives, so a later failed connection state is not treated as a
     * connection error and does not start a reconnect; open clears it.
     */
    internal var ignoreDisconnect = false

    private fun BluetoothGattCharacteristic.isWritable(): Boolean =
        containsProperty(BluetoothGattCharacteristic.PROPERTY_WRITE)

    private fun BluetoothGattCharacteristic.isWritableWithoutResponse(): Boolean =
        containsProperty(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)

    /**
     * Infix and binds tighter than !=, so this tests whether the pro bit is set in the properties
     * mask.
     */
    private fun BluetoothGattCharacteristic.containsProperty(pro: Int): Boolean =
        properties and pro != 0

    /**
     * The scan has no filters, so every advertisement reaches here; only the one whose address
     * matches macAddress stops the scan and schedules a connect 1 s later.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            if (device.address == macAddress) {
                btDevice = result.device
                Log.d(TAG, "ScanCallback|Name: ${device.name ?: "Unnamed"}, address: ${device.address}")
                stopScan()
                Handler(Looper.getMainLooper()).post {
                    handler.postDelayed({
                        requestConnect()
                    }, 1000)
                }
            }
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        // Success with STATE_CONNECTED starts service discovery after 1 s. Success with
        // STATE_DISCONNECTED only closes the GATT. Any other status closes it and may retry.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Log.d(TAG, "onConnectionStateChange|status:$status,newState:$newState")
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.d(TAG, "Connection successful")
                    listener?.onNewLog("Connection successful")
                    btGatt = gatt
                    Handler(Looper.getMainLooper()).post {
                        handler.postDelayed({
                            btGatt?.discoverServices()
                        }, 1000)
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.d(TAG, "Successfully disconnected")
                    gatt.close()
                }
            } else {
                Log.e(TAG, "onConnectionStateChange !GATT_SUCCESS|status:$status,newState:$newState")
                gatt.close()
                if (!ignoreDisconnect) {
                    // requestConnect raises the counter before each try. After the first failure
                    // it is 1, which is below 3, so attempt 2 is reported and a retry follows in 3
                    // s. After the third failure, onConnectionError is reported instead.
                    if (connectRequestAttempt < connectRequestLimit) {
                        listener?.onNewLog("Connection error - another attempt - status:$status,newState:$newState")
                        listener?.onConnectionAttempt(connectRequestAttempt + 1)
                        Handler(Looper.getMainLooper()).post {
                            handler.postDelayed({
                                requestConnect()
                            }, 3000)
                        }
                    } else {
                        listener?.onNewLog("Connection error - status:$status,newState:$newState")
                        listener?.onConnectionError()
                    }
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            Log.d(TAG, "onServicesDiscovered|status:$status")
            // The status is not checked; the result depends only on whether btGatt exposes the
            // expected service and characteristic.
            val service = btGatt!!.getService(serviceUuid)
            val characteristic = service?.getCharacteristic(characteristicUuid)
            if (characteristic != null) {
                listener?.onNewLog("OnServicesDiscovered")
                enableNotification(characteristic)
            } else {
                Log.e(TAG, "onServicesDiscovered|service:$service, char:$characteristic")
                listener?.onNewLog("OnServicesDiscovered error|service:$service, char:$characteristic")
                listener?.onConnectionError()
            }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            // Success is only logged, because the open result arrives as a notification in
            // onCharacteristicChanged. Write-not-permitted and invalid-length statuses fail at
            // once. Other statuses retry the write after 3 s until openRequestLimit is reached,
            // and then the counter is reset.
            when (status) {
                BluetoothGatt.GATT_SUCCESS -> {
                    Log.d(TAG, "onCharacteristicWrite|GATT_SUCCESS")
                }
                BluetoothGatt.GATT_WRITE_NOT_PERMITTED,
                BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH -> {
                    Log.e(TAG, "onCharacteristicWrite|$status")
                    listener?.onNewLog("onCharacteristicWrite|$status")
                    listener?.onOpenError()
                }
                else -> {
                    if (openRequestAttempt < openRequestLimit) {
                        listener?.onNewLog("Open postomat error - another attempt - status:$status")
                        handler.postDelayed({
                            writeCharacteristic()
                        }, 3000)
                    } else {
                        listener?.onNewLog("Open postomat error - ")
                        openRequestAttempt = 0
                        listener?.onOpenError()
                    }
                }
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            Log.d(TAG, "onCharacteristicChanged")
            // Any notification on the subscribed characteristic counts as success; its bytes are
            // decoded as UTF-8 text and passed on unparsed.
            val value = characteristic.value
            val response = String(value)
            listener?.onNewLog("Open postomat success")
            listener?.onOpenSuccess(response)
            ignoreDisconnect = true
        }

    }

    /**
     * Runs only when a scan pass times out, since a match calls stopScan, which removes this
     * runnable. A new pass starts 1 s later while attempts remain.
     */
    private val stopScanRunnable = Runnable {
        Log.d(TAG, "Nothing is found")
        stopScan()
        if (searchRequestAttempt < searchRequestLimit) {
            listener?.onNewLog("Cant find target device - another attempt")
            listener?.onSearchAttempt(searchRequestAttempt + 1)
            startAnotherScan()
        } else {
            listener?.onNewLog("Cant find target device")
            listener?.onSearchError()
        }
    }

    /**
     * Same cleanup as unsubscribe, but also switches the Bluetooth adapter off.
     */
    fun disconnect() {
        clear()
        BluetoothAdapter.getDefaultAdapter().disable()
    }

    fun unsubscribe() {
        clear()
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth.
     */
    fun checkHasBluetooth(): Boolean {
        return BluetoothAdapter.getDefaultAdapter() != null
    }

    fun open(context: Activity, macAddress: String, uploadCode: String) {
        // Clearing first drops scheduled steps and the GATT from an earlier session before the new
        // state is set; context must be set before connecting, because requestConnect runs through
        // it.
        clear()
        this.context = context
        this.macAddress = macAddress
        this.uploadCode = uploadCode
        this.ignoreDisconnect = false
        searchRequestAttempt = 0
        connectRequestAttempt = 0
        openRequestAttempt = 0
        connectPostomat()
    }

    private fun connectPostomat() {
        val btAdapter = BluetoothAdapter.getDefaultAdapter()
        // When the adapter is off, enable is requested and scanning starts after a fixed 4 s wait;
        // the adapter state is not checked again.
        if (btAdapter.isEnabled) {
            listener?.onNewLog("Bluetooth is enabled")
            startScan()
        } else {
            listener?.onNewLog("Enable Bluetooth")
            BluetoothAdapter.getDefaultAdapter().enable()
            Handler(Looper.getMainLooper()).post {
                handler.postDelayed({
                    listener?.onNewLog("Bluetooth is enabled")
                    startScan()
                }, 4000)
            }
        }
    }

    internal fun startScan() {
        // Counted before scanning, so the first pass has attempt 1; the timeout is armed before
        // the scanner starts.
        searchRequestAttempt += 1
        listener?.onNewLog("Start scanning nearby")
        stopScanScheduled()
        bleScanner.startScan(null, scanSettings, scanCallback)
    }

    internal fun stopScan() {
        removeStopScanScheduled()
        bleScanner.stopScan(scanCallback)
    }

    private fun stopScanScheduled() {
        // The removal and the new delayed post are both queued on the main looper in order, so the
        // old timeout is removed before the new one is scheduled.
        removeStopScanScheduled()
        Handler(Looper.getMainLooper()).post {
            handler.postDelayed(stopScanRunnable, scanDuration)
        }
    }

    private fun removeStopScanScheduled() {
        Handler(Looper.getMainLooper()).post {
            handler.removeCallbacks(stopScanRunnable)
        }
    }

    private fun startAnotherScan() {
        Handler(Looper.getMainLooper()).post {
            handler.postDelayed({
                startScan()
            }, 1000)
        }
    }

    internal fun requestConnect() {
        // Runs on the UI thread with autoConnect false. On API 23 and later the LE transport is
        // forced. If btDevice is null, btGatt becomes null.
        connectRequestAttempt += 1
        context?.runOnUiThread {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btGatt = btDevice?.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            } else
                btGatt = btDevice?.connectGatt(context, false, gattCallback)
        }
    }

    internal fun enableNotification(characteristic: BluetoothGattCharacteristic) {
        val cccDescriptor = characteristic.getDescriptor(cccdUuid)

        if (cccDescriptor != null) {
            // setCharacteristicNotification only registers for notifications locally; the
            // descriptor write that follows tells the device to send them.
            if (btGatt?.setCharacteristicNotification(characteristic, true) == false) {
                Log.e(TAG, "setCharacteristicNotification failed for ${characteristic.uuid}")
                listener?.onNewLog("setCharacteristicNotification failed for ${characteristic.uuid}")
                listener?.onConnectionError()
                return
            }
            writeDescriptor(cccDescriptor)
        } else {
            Log.e(TAG, "${characteristic.uuid} doesn't contain the CCC descriptor!")
            listener?.onNewLog("${characteristic.uuid} doesn't contain the CCC descriptor!")
            listener?.onConnectionError()
        }
    }

    private fun writeDescriptor(descriptor: BluetoothGattDescriptor) {
        if (btGatt != null) {
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            btGatt?.writeDescriptor(descriptor)
            // The result of the descriptor write is not awaited, because onDescriptorWrite is not
            // handled. The code write instead follows after a fixed 1 s delay.
            handler.postDelayed({
                Handler(Looper.getMainLooper()).post {
                    writeCharacteristic()
                }
            }, 1000)
        } else {
            Log.e(TAG, "writeDescriptor|btGatt==null")
            listener?.onNewLog("writeDescriptor|btGatt==null")
            listener?.onOpenError()
        }
    }

    internal fun writeCharacteristic() {
        if (btGatt != null) {
            // This requires service discovery to have found the characteristic; the !! throws
            // otherwise.
            val gattCharacteristic = btGatt!!.getService(serviceUuid)?.getCharacteristic(characteristicUuid)!!
            // Adds CRLF only when it is missing: "1234" is sent as "1234\r\n", and "1234\r\n" is
            // sent unchanged.
            val payload = if (uploadCode.endsWith("\r\n")) uploadCode else "$uploadCode\r\n"
            openRequestAttempt += 1
                // The default write type asks for a response, so onCharacteristicWrite receives a
                // status that drives the retries.
                gattCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                gattCharacteristic.value = payload.toByteArray()
                btGatt?.writeCharacteristic(gattCharacteristic)
        } else {
            Log.e(TAG, "writeCharacteristic|btGatt==null")
            listener?.onNewLog("writeCharacteristic|btGatt==null")
            listener?.onOpenError()
        }
    }

    private fun clear() {
        // The scanner is stopped only while the adapter is enabled.
        if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) {
            bleScanner.stopScan(scanCallback)
        }
        handler.removeCallbacksAndMessages(null)
        // The removal is repeated from the main looper, so delayed steps added by main-looper
        // posts queued before this one are dropped too.
        Handler(Looper.getMainLooper()).post {
            handler.removeCallbacksAndMessages(null)
        }
        btDevice = null
        btGatt?.close()
        btGatt = null
    }

}
