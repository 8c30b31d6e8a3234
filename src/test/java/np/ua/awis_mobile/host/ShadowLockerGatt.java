package np.ua.awis_mobile.host;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

import backend.Lockers;

/**
 * The host's Bluetooth LE with the parcel lockers on the air (the locker stand-in is backend.Lockers): a GATT
 * connection to a locker's address comes up and shows the locker's serial service, one characteristic that takes
 * writes and sends notifications; each write goes to the locker, and its answer comes back as a notification.
 */
@Implements(BluetoothGatt.class)
public class ShadowLockerGatt extends ShadowBluetoothGatt {
    private static final UUID SERIAL_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @RealObject
    private BluetoothGatt mGatt;

    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        String address = mGatt.getDevice().getAddress();
        if (!Lockers.isLocker(address)) return;
        BluetoothGattService service = new BluetoothGattService(SERIAL_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(SERIAL,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(serial);
        addDiscoverableService(service);
        allowCharacteristicNotification(serial);
        new Handler(Looper.getMainLooper()).post(() -> notifyConnection(address));
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] written = characteristic.getValue();
        if (!super.writeCharacteristic(characteristic)) return false;
        byte[] answer = Lockers.write(mGatt.getDevice().getAddress(), written);
        if (answer != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                characteristic.setValue(answer);
                getGattCallback().onCharacteristicChanged(mGatt, characteristic);
            });
        }
        return true;
    }
}
