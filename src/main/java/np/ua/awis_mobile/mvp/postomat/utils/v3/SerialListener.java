/*
 * Callbacks for a serial link: connect and disconnect, connect and I/O errors, received bytes and
 * RSSI level.
 */
package np.ua.awis_mobile.mvp.postomat.utils.v3;

public interface SerialListener {

    void onConnect();

    void onDisconnect();

    void onSerialConnect();

    void onSerialConnectError(Exception e);

    void onSerialRead(byte[] data);

    void onSerialIoError(Exception e);

    void onRssiLevel(int level);

}
