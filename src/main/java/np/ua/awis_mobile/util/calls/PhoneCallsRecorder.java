/*
 * Package-private static recording entry points: startRecording always returns an empty string and
 * stopRecording has no effect.
 */
package np.ua.awis_mobile.util.calls;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

class PhoneCallsRecorder {
    private static final int sampleRate = 16000;
    private static Thread mThread;
    private static AtomicBoolean interrupt;

    PhoneCallsRecorder() {
    }

    static String startRecording(Context context) {
        return "";
    }

    static void stopRecording() {
    }
}
