/*
 * Drives a Bluetooth LE exchange that writes an upload code to a postomat and reports progress
 * through OnPostamatListener. open resets the counters and starts the chain connectPostomat,
 * requestConnect, openPostomat, and subscribe attaches a notification listener on the same
 * characteristic once a connection exists. A reply arriving as a notification is what signals
 * success, while the write itself reports only failures. Failed connects and failed writes each
 * retry through connectPostomat after a delay, up to three attempts. All delayed steps run on one
 * shared Handler, so unsubscribe or disconnect can cancel them.
 */
package np.ua.awis_mobile.mvp.postomat.utils

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Handler
import android.util.Log
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.Timeout
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.TimeUnit

class PostomatBtHelper {

    private val TAG = "PostomatBtHelper"

    private var rxBleClient: RxBleClient? = null

    /**
     * Holds the current connection attempt and is disposed before each new attempt, which also
     * drops the link it holds.
     */
    private var disposable : Disposable? = null

    /**
     * Holds the subscription to notifications on POSTMAT_UUID, whose values are treated as the
     * open reply.
     */
    private var connectionDisposable : Disposable? = null

    /**
     * Holds the last connection handed over by establishConnection and is kept after a drop, so
     * requestConnect also checks the device state.
     */
    private var connection : RxBleConnection? = null

    var listener : OnPostamatListener? = null

    private var device : RxBleDevice? = null

    private val handler = Handler()

    private val POSTMAT_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")

    private val openRequestLimit = 3
    /**
     * Counted once per write in openPostomat and not reset by the retry path, so the limit spans
     * reconnects: errors on writes 1 and 2 retry, and the error on write 3 ends with onOpenError.
     */
    private var openRequestAttempt = 0

    private val connectRequestLimit = 3
    /**
     * Incremented before each establishConnection call; errors on attempts 1 and 2 schedule a
     * retry and announce attempt 2 or 3, and the error on attempt 3 calls onConnectionError.
     */
    private var connectRequestAttempt = 0

    private val tempMacAddress = "50:51:A9:90:ED:17"

    /**
     * Set once the reply arrives so the connection error raised when the link later drops is
     * neither retried nor reported; open clears it.
     */
    private var ignoreDisconnect = false

    /**
     * Cancels pending delayed steps and both subscriptions, then switches the Bluetooth adapter
     * off, which unsubscribe does not do.
     */
    fun disconnect(){
        handler.removeCallbacksAndMessages(null)
        disposable?.dispose()
        connectionDisposable?.dispose()
        BluetoothAdapter.getDefaultAdapter()?.disable()
    }

    fun unsubscribe(){
        handler.removeCallbacksAndMessages(null)
        disposable?.dispose()
        connectionDisposable?.dispose()
    }

    fun checkHasBluetooth() = BluetoothAdapter.getDefaultAdapter() != null

    /**
     * Resets both retry counters so each new request gets a full set of attempts.
     */
    fun open(context: Context, macAddress: String, uploadCode : String){
        ignoreDisconnect = false
        connectRequestAttempt = 0
        openRequestAttempt = 0
        connectPostomat(context, macAddress, uploadCode)
    }

    private fun connectPostomat(context: Context, macAddress: String, uploadCode: String) {
        // Assumes an adapter exists, as checkHasBluetooth reports.
        if(BluetoothAdapter.getDefaultAdapter().isEnabled){
            listener?.onNewLog("Bluetooth is enabled")
            requestConnect(context, macAddress, uploadCode)
        }
        else {
            listener?.onNewLog("Enable Bluetooth")
            BluetoothAdapter.getDefaultAdapter().enable()
            // Give the adapter time to switch on before connecting
            handler.postDelayed({
                listener?.onNewLog("Bluetooth is enabled")
                requestConnect(context, macAddress, uploadCode)
            },4000)
        }
    }

    private fun requestConnect(context: Context, macAddress: String, uploadCode: String) {
        if(rxBleClient == null) rxBleClient = RxBleClient.create(context)
        // Reuses the open link only when it is to the same address and still CONNECTED; otherwise
        // a fresh connection is made.
        if(connection == null || device?.macAddress != macAddress || device?.connectionState != RxBleConnection.RxBleConnectionState.CONNECTED){
            // The device is created again whenever the requested address changes.
            if(device?.macAddress != macAddress) device = rxBleClient?.getBleDevice(macAddress)
            connectRequestAttempt++
            listener?.onNewLog("Request connect")
            disposable?.dispose()
            // Connects without auto-connect and with a 10 second timeout; the timeout and any
            // later drop both land in the error branch.
            disposable = device!!.establishConnection(false, Timeout(10, TimeUnit.SECONDS))
                .subscribe({
                    rxBleConnection ->
                    Log.d(TAG, "Connection successful")
                    listener?.onNewLog("Connection successful")
                    connection = rxBleConnection
                    // Notifications are set up before the write so the reply is not missed.
                    subscribe()
                    // Let the notification setup settle before writing the code
                    handler.postDelayed({
                        openPostomat(context, macAddress, uploadCode)
                    }, 1000)
                },{
                    Log.e(TAG, "requestConnect error")
                    it.printStackTrace()
                    // After a successful reply, a drop is expected and ignored.
                    if(!ignoreDisconnect) {
                        if (connectRequestAttempt < connectRequestLimit) {
                            listener?.onNewLog("Connection error - another attempt - ${it.message}")
                            listener?.onConnectionAttempt(connectRequestAttempt+1)
                            handler.postDelayed({
                                // Retrying goes back through connectPostomat so the adapter state
                                // is checked again.
                                connectPostomat(context, macAddress, uploadCode)
                            },3000)
                        } else {
                            listener?.onNewLog("Connection error - ${it.message}")
                            listener?.onConnectionError()
                        }
                    }
                })
        }
        else {
            openPostomat(context, macAddress, uploadCode)
        }
    }

    private fun subscribe() {
        // Each notification value is decoded as UTF-8 and passed on as the reply, and it is the
        // only place onOpenSuccess is called.
        connectionDisposable = connection!!.setupNotification(POSTMAT_UUID)
            .flatMap { notificationObservable -> notificationObservable }
            .subscribe({
                val response = String(it, charset = Charsets.UTF_8)
                listener?.onNewLog("Open postomat success")
                listener?.onOpenSuccess(response)
                ignoreDisconnect = true
            },{
                    Log.e(TAG, "subscribe error")
                    listener?.onNewLog("Open postomat subscribe error - ${it.message}")
                    it.printStackTrace()
            })
    }

    private fun openPostomat(context: Context, macAddress: String, uploadCode: String) {
        var uploadCode1 = uploadCode
        // The code is sent ending in CR LF, which is appended only if it is absent.
        if(!uploadCode1.endsWith("\r\n")) uploadCode1 += "\r\n"
        if(connection != null) {
            openRequestAttempt++
            listener?.onNewLog("Request open postomat")
            // A long write splits a payload larger than one packet into several writes.
            connection!!.createNewLongWriteBuilder()
                .setCharacteristicUuid(POSTMAT_UUID)
                .setBytes(uploadCode1.toByteArray(Charsets.UTF_8))
                .build()
                .subscribe({
                }, { it: Throwable? ->
                    it?.printStackTrace()
                    if(openRequestAttempt < openRequestLimit) {
                        listener?.onNewLog("Open postomat error - another attempt - ${it?.message}")
                        handler.postDelayed({
                            // The retry passes the original code and the terminator is added again
                            // on the next call; if the link is still up, requestConnect goes
                            // straight to openPostomat.
                            connectPostomat(context, macAddress, uploadCode)
                        }, 3000)
                    }
                    else {
                        listener?.onNewLog("Open postomat error - ${it?.message}")
                        openRequestAttempt = 0
                        listener?.onOpenError()
                    }
                })
        }
        else {
            listener?.onNewLog("Open postomat - connection error - connection==null")
            listener?.onConnectionError()
        }
    }
}
