/*
 * instance() creates the single manager lazily with double-checked locking. init stores the
 * connector, builds a Pinpad over its input and output streams and reads the device
 * identification. release closes the Pinpad, then the connector, and clears both along with the
 * device information. isConnected probes the device by asking for its identification again, and
 * the allowed flag is kept apart from this cycle.
 */
package ua.tallerex.dio.minipos.pinpad;

import android.bluetooth.BluetoothDevice;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

import com.datecs.pinpad.DeviceInfo;
import com.datecs.pinpad.Pinpad;

import java.io.IOException;

import ua.tallerex.dio.minipos.connectivity.AbstractConnector;
import ua.tallerex.dio.minipos.connectivity.AbstractDeviceManager;

/**
 * Holds the one pinpad connection: the connector, the Pinpad over its streams, the device
 * information read at init and whether the payment server allowed this pinpad (bind).
 */
public class PinpadManager extends AbstractDeviceManager {

    private static final String TAG = "PinpadManager";

    /**
     * Volatile so the unlocked read in instance() sees a fully built object.
     */
    private static volatile PinpadManager sharedInstance;

    /**
     * Set by init and cleared by release under the lock. pinpad() and getDeviceInfo() read these
     * fields without the lock.
     */
    private transient AbstractConnector mConnector;
    private transient Pinpad mPinpad;
    private transient DeviceInfo mDeviceInfo;
    /**
     * Neither init nor release touches it, so the allowed state outlives reconnects until
     * setAllowed is called.
     */
    private volatile boolean mAllowed;
    private transient ToneGenerator mTone;

    private PinpadManager() {
    }

    /**
     * The first check skips the lock once the instance exists, and the second keeps two threads
     * from both creating one.
     */
    public static PinpadManager instance() {
        if (sharedInstance == null) {
            synchronized (PinpadManager.class) {
                if (sharedInstance == null) {
                    sharedInstance = new PinpadManager();
                }
            }
        }
        return sharedInstance;
    }

    /**
     * The device is not used; this overload only forwards to init(connector).
     */
    public synchronized void init(AbstractConnector connector, BluetoothDevice device) throws IOException {
        init(connector);
    }

    @Override
    public synchronized void init(AbstractConnector connector) throws IOException {
        Log.d(TAG, "Initialize pinpad...");
        // A null connector fails like any connection error.
        if (connector == null) {
            throw new IOException();
        }
        mConnector = connector;
        // mConnector is replaced before the streams are requested, so if a stream call throws, the
        // new connector is kept and release will close it.
        mPinpad = new Pinpad(connector.getInputStream(), connector.getOutputStream());
        // Reading the identification fails with IOException when the device does not answer.
        mDeviceInfo = mPinpad.getIdentification();
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public Pinpad pinpad() {
        return mPinpad;
    }

    /**
     * False when there is no pinpad or it does not answer.
     */
    @Override
    public boolean isConnected() {
        // Copied to a local so that a release setting mPinpad to null cannot slip in between the
        // check and the calls.
        Pinpad pinpad = mPinpad;
        if (pinpad != null && pinpad.isActive()) {
            try {
                // The returned identification is dropped; only whether the call comes back
                // matters.
                pinpad.getIdentification();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isConnected(boolean initSound) {
        boolean connected = isConnected();
        // Beeps only when the connection is live and the caller asked for it.
        if (connected && initSound) {
            beepAttention();
        }
        return connected;
    }

    public void initScreen(Pinpad pinpad) throws IOException {
        if (pinpad != null) {
            // A null pinpad does nothing, and a failing draw passes its IOException to the caller.
            pinpad.uiDrawString("Welcome");
        }
    }

    public synchronized void beepAttention() {
        try {
            // Made once and then reused for later beeps.
            if (mTone == null) {
                mTone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            mTone.startTone(ToneGenerator.TONE_PROP_BEEP2, 300);
        } catch (RuntimeException e) {
            // ToneGenerator throws a RuntimeException when it cannot get audio resources; the beep
            // is then skipped and only logged.
            Log.d(TAG, "No tone: " + e.getMessage());
        }
    }

    public boolean isAllowed() {
        return mAllowed;
    }

    public void setAllowed(boolean allowed) {
        mAllowed = allowed;
    }

    @Override
    public synchronized void release() {
        // The pinpad is closed before its connector, and a close error does not stop the next
        // step.
        if (mPinpad != null) {
            try {
                mPinpad.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Set to null even when close failed, so a later call does not try it again.
            mPinpad = null;
        }
        if (mConnector != null) {
            try {
                mConnector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared so repeated calls close the connection once.
            mConnector = null;
        }
        // mAllowed is left as it is.
        mDeviceInfo = null;
    }
}
