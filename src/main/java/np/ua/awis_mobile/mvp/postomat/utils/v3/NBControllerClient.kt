/*
 * Wraps a Bluetooth serial link to a device found by MAC address: it connects with retries, then
 * sends text commands and collects the replies. connectTo checks the adapter and any existing
 * link, resolves the device and hands off to connectWithAttempt. connectWithAttempt calls connect
 * again and again, each time with its own timeout, until a connection succeeds or the attempt
 * limit is reached. Each connect replaces the shared socket and attaches a ConnectionListener that
 * reports its result once, from either a socket event or its own timer. Once connected, send puts
 * a ResponseListener on that same socket, which collects bytes until its timer fires and then
 * delivers whatever arrived.
 */
package np.ua.awis_mobile.mvp.postomat.utils.v3

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.util.Log
import java.util.Timer
import java.util.TimerTask
import np.ua.awis_mobile.mvp.postomat.utils.OnPostamatListener

class NBControllerClient(
    private val context: Context,
    private val onPostomatListener: OnPostamatListener
) {
    /**
     * Command texts that can be passed to sendCommand; send appends CRLF before writing.
     */
    enum class Command(val message: String) {
        GET_BATT("***OutBatt"),
        GET_DEVICE_TIME("***OutDate") }

    /**
     * Factory methods build each error with a fixed message, so callers and log listeners can tell
     * the causes apart by text.
     */
    class NBControllerClientException(message: String):Exception(message){
        companion object {
            fun anotherCommandCurrentlyRunning() =
                NBControllerClientException("Another command currently running")
            fun connectionAttemptTimeout() =
                NBControllerClientException("Connection attempt timeout")
            fun notConnected() = NBControllerClientException("not connected")
            fun alreadyConnected() = NBControllerClientException("Already connected")
            fun bluetoothDisabled() = NBControllerClientException("Bluetooth disabled")
            fun toShortDelay(delay:Long) = NBControllerClientException("To short delay ${delay}ms")
        }
    }

    private val TAG = NBControllerClient::class.java.simpleName
    private val btManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val btAdapter: BluetoothAdapter = btManager.adapter
    private var commandCompletion: ((String?, Exception?) -> Unit)? = null
    private var socket:SerialSocket? = null
    var logListener:NBContollerLogListener? = null
    /**
     * How long ResponseListener collects bytes before it delivers them; a reply never arrives
     * sooner than this, even when the device answers at once.
     */
    var commandTimeoutDelay: Long = 2000L
    /**
     * Timeout for any attempt that has no entry in the delays array given to connectTo.
     */
    var connectionTryTimeoutDelay: Long = 15000L

    /**
     * Any attempt delay below this makes connectWithAttempt stop at once with toShortDelay, with
     * no connection tried.
     */
    val minConnectionDelay = 300L
    var phy:Int = BluetoothDevice.PHY_LE_1M_MASK
    /**
     * Reset on attempt 0 and raised after each connect result; the retry logic counts with its own
     * attempt parameter, not with this.
     */
    var attemptCount = 0
    /**
     * Attempts are numbered from 0, so with 10, attempts 0 through 9 run, and reaching attempt 10
     * disconnects and reports notConnected.
     */
    var maxConnectionTryingCount: Int = 10

    fun sendCommand(command:String, completion: (String?, Exception?) -> Unit){
        send(command) { response, exception ->
            logListener?.onLog("command: ${command}. response: ${response}")
            completion(response, exception)
        }
    }

    fun connectTo(macAddress:String, delays: Array<Long> = arrayOf(), completion: (Boolean, Exception?) -> Unit){
        logListener?.onLog("connectTo ${macAddress}")

        if(!btAdapter.isEnabled){
            logListener?.onLog("connectTo ${macAddress} fail")
            logListener?.onException(NBControllerClientException.bluetoothDisabled())
            completion(false, NBControllerClientException.bluetoothDisabled())
            return
        }

        if(isConnected()){
            logListener?.onLog("connectTo ${macAddress} fail")
            logListener?.onException(NBControllerClientException.alreadyConnected())
            completion(false, NBControllerClientException.alreadyConnected())
            return
        }

        var device: BluetoothDevice? = null

        // getRemoteDevice throws for a malformed address; device then stays null, the let below is
        // skipped and completion runs only once, here.
        try{
            device = btAdapter.getRemoteDevice(macAddress)
        }catch (exception:Exception){
            logListener?.onLog("connectionTo ${macAddress} fail")
            logListener?.onException(exception)
            completion(false, exception)
        }

        device?.let{
            // Entry i of delays is the timeout for attempt i.
            connectWithAttempt(it, delays = delays) { res, e ->
                completion(res, e)
            }
        }

    }

    fun send(command:String, completion: (String?, Exception?) -> Unit){
        logListener?.onLog("send command $command with timeout ${commandTimeoutDelay}ms")

        if(!isConnected()){
            logListener?.onLog("send command $command fail")
            logListener?.onException(NBControllerClientException.notConnected())
            completion(null, NBControllerClientException.notConnected())
            return
        }

        // Each send replaces the socket's listener, so bytes from then on go only to this
        // command's ResponseListener.
        socket?.listener = ResponseListener({ data, exception ->

            completion(data, exception)
        }, commandTimeoutDelay)
        // CRLF marks the end of the command line for the device.
        socket?.write("${command}\r\n".toByteArray())
    }

    /**
     * Clearing the reference makes isConnected false and makes connect build a fresh socket.
     */
    fun disconnect() {
        socket?.disconnect()
        socket = null
    }

    /**
     * Closes the link but keeps the socket object; connect calls this before it replaces the
     * socket.
     */
    fun disconnectSerialSocket(){
        socket?.let {
            socket?.disconnect()
        }
    }

    /**
     * A link counts only while Bluetooth is on and a socket exists, reports connected and is not
     * cancelled.
     */
    fun isConnected():Boolean{
        return btAdapter.isEnabled &&
                socket != null &&
                socket!!.connected &&
                socket?.canceled != true
    }

    private fun connect(device:BluetoothDevice, delay: Long, completion: (Boolean, Exception?) -> Unit){

        socket?.let{
            disconnectSerialSocket()
        }

        // A new SerialSocket is made for every attempt, from a freshly resolved device with the
        // current phy.
        socket = SerialSocket(context, btAdapter.getRemoteDevice(device.address), phy)
        try {
            socket!!.connect(ConnectionListener({ connected, error ->
                completion(connected, error)
            }, delay))
        }catch (exception:Exception){
            exception.printStackTrace()
            completion(false, exception)
        }
    }

    private fun connectWithAttempt(device: BluetoothDevice, attempt:Int = 0, delays: Array<Long> = arrayOf(), completion: (Boolean, Exception?) -> Unit) {

        if(attempt == 0){
            this.attemptCount = 0
        }else{
            // Only retries are reported to the postomat listener; the first attempt is not.
            onPostomatListener.onConnectionAttempt(attempt)
        }

        // For example, with delays [500, 1000], attempt 0 waits 500 ms, attempt 1 waits 1000 ms
        // and attempts 2 to 9 wait 15000 ms each.
        if(attempt == maxConnectionTryingCount){
            disconnect()
            completion(false, NBControllerClientException.notConnected())
            return
        }

        logListener?.onLog("connectWithAttempt to ${device.address} attempt $attempt start")

        //if we pass delay array for attempt got delay from array
        val attemptDelay = if(delays.size > attempt) delays[attempt] else connectionTryTimeoutDelay

        if(attemptDelay < minConnectionDelay) {
            completion(false, NBControllerClientException.toShortDelay(attemptDelay))
            return
        }
        val remoteDevice = btAdapter.getRemoteDevice(device.address)
        connect(remoteDevice, attemptDelay) { connected, error ->

            this.attemptCount++

            if(connected){
                logListener?.onLog("connectWithAttempt to ${device.address} connected on $attempt attempt")
                completion(connected, null)
                return@connect
            }else{
                logListener?.onLog("connectWithAttempt to ${device.address} connection fail on $attempt attempt")
                error?.let{
                    logListener?.onException(it)
                }
            }

            // Retries run from inside the connect callback, which can be the ConnectionListener's
            // timer thread, not the caller's thread.
            connectWithAttempt(device, attempt + 1, delays, completion)

        }
    }


//region listener
    inner class ConnectionListener (
        onConnectCompletion: ((Boolean, Exception?) -> Unit)? = null,
        delay: Long = 5000L)
        :
        SerialListener
    {
        var onConnect: ((Boolean, Exception?) -> Unit)? = null
        private val timer = Timer()

        init{
            onConnect = onConnectCompletion
            // If the socket reports nothing within delay, the attempt ends with
            // connectionAttemptTimeout.
            timer.schedule(object: TimerTask(){
                override fun run() {
                    finish(false, NBControllerClientException.connectionAttemptTimeout())
                }
            }, delay)
        }

        // Taking and clearing the callback under a lock means only one of the timer or a socket
        // event delivers a result; a later caller finds null and does nothing.
        private fun finish(connected: Boolean, e: Exception?) {
            val callback = synchronized(this) {
                val current = onConnect
                onConnect = null
                current
            }
            // Stops the timer after a socket event so it cannot fire later.
            timer.cancel()
            callback?.invoke(connected, e)
        }

        override fun onRssiLevel(value: Int) {
            this@NBControllerClient.onPostomatListener.onRssiLevel(value)
        }

        override fun onSerialConnect() {
            finish(true, null)
        }

        override fun onSerialConnectError(e: Exception?) {
            finish(false, e)
        }

        // Only connect results matter during a connection attempt; other socket events are ignored
        // here.
        override fun onConnect() {}
        override fun onDisconnect() {}
        override fun onSerialRead(data: ByteArray?) {}
        override fun onSerialIoError(e: Exception?) {}
    }


    /**
     * There is no end-of-reply detection; the reply is whatever arrived during the full delay.
     */
    inner class ResponseListener(completion: ((String?, Exception?) -> Unit), delay: Long)
        :
        SerialListener
    {
        var buffer: ByteArray? = null
        var onResponse: ((String?, Exception?) -> Unit)? = null
        private val timer = Timer()

        init {
            onResponse = completion

            timer.schedule(object: TimerTask(){
                override fun run() {
                    // With no bytes received, completion gets (null, null): no error, just an
                    // empty result.
                    if(buffer != null){
                        onResponse?.invoke(String(buffer!!), null)
                    }else{
                        onResponse?.invoke(null, null)
                    }
                    // The callback is cleared and the timer stopped, so the reply is delivered
                    // once.
                    onResponse = null
                    timer.cancel()
                }
            }, delay)
        }

        override fun onRssiLevel(value: Int) {
            this@NBControllerClient.onPostomatListener.onRssiLevel(value)
        }

        override fun onSerialRead(data: ByteArray?) {
            data?.let{
                // Chunks are joined in order; for example, "12" then ".5\r\n" gives "12.5\r\n",
                // which is decoded only when the timer fires.
                buffer = if(buffer != null) buffer!! + it else it
            }
        }

        override fun onConnect() {}
        override fun onDisconnect() {}
        override fun onSerialConnect() {}
        override fun onSerialConnectError(e: Exception?) {}
        override fun onSerialIoError(e: Exception?) {}
    }


    /**
     * The default methods write to Logcat; implementers can override them to send log lines
     * elsewhere.
     */
    interface NBContollerLogListener{
        fun onLog(line: String){
            Log.d("NBControllerClient", line)
        }

        fun onException(e: Exception){
            Log.e("NBControllerClient", e.message.toString())
        }

    }

}
