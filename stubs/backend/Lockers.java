/*
 * Stand-in for the parcel lockers (devices) that seed.json's "postomats" lists: a plain stand-in,
 * which the host's Bluetooth LE makes visible at each locker's MacAddress. The app writes the
 * opening code as text ending in CRLF, in as many writes as it takes; when it is the upload or
 * download code the backend last gave for an order in that locker, the cell opens and the locker
 * answers on the same characteristic. Any other code is refused: no answer.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static backend.Server.*;

public final class Lockers {
    /** What each locker has been written since its last CRLF. */
    private static final Map<String, StringBuilder> sInput = new HashMap<>();

    private Lockers() {
    }

    /** Whether a locker answers at this Bluetooth address. */
    public static boolean isLocker(String address) {
        synchronized (Server.class) {
            return Courier.first(a(db, "postomats"), "MacAddress", address) != null;
        }
    }

    /** Takes bytes written to the locker; returns its answer once a whole code that opens a cell is in, else null. */
    public static byte[] write(String address, byte[] bytes) {
        synchronized (Server.class) {
            StringBuilder input = sInput.computeIfAbsent(address, k -> new StringBuilder()).append(new String(bytes, StandardCharsets.UTF_8));
            int end = input.indexOf("\r\n");
            if (end < 0) return null;
            String code = input.substring(0, end);
            input.delete(0, end + 2);
            JsonObject locker = Courier.first(a(db, "postomats"), "MacAddress", address);
            for (JsonElement order : a(db, "postomatOrders")) {
                if (locker == null || code.isEmpty() || !str(order, "Postomat").equals(str(locker, "Number"))) continue;
                if (code.equals(str(order, "uploadCode")) || code.equals(str(order, "downloadCode"))) {
                    return ("OPENED " + str(order, "Number") + "\r\n").getBytes(StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }
}
