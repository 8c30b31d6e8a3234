/*
 * Stand-in replacement for the mPOS payment server of the minipos library (payments.example,
 * POST api/mpos/*.php, form-encoded; session cookie diosid). It holds its merchants, terminals
 * (with each terminal's data key) and transactions in memory (seed.json "mpos") and answers each
 * call from them: pay.php decrypts the pinpad's amount and card data with the terminal key,
 * approves within the terminal's limit and returns the approval, RRN and receipt HTML;
 * reverse.php marks a payment reversed; statement.php lists a period's transactions; versions.php
 * lists the configurations the pinpad lacks, downloadable from api/mpos/files/ on this server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static backend.Server.*;

final class Payments {
    final Routes routes = new Routes(result -> json(200, (JsonElement) result));
    private final JsonObject mState = o(db, "mpos");
    private final Random mRandom = new Random();

    Payments() {
        routes.on("GET", "api/mpos/files/**", r -> {
            for (Map.Entry<String, JsonElement> f : o(mState, "files").entrySet())
                if (str(f.getValue(), "path").equals(r.p(0)))
                    return text(200, "application/octet-stream", str(f.getValue(), "content"));
            return text(404, "text/plain", "no such file");
        });
        routes.on("POST", "api/mpos/**", r -> {
            if (!contains(a(mState, "sessions"), r.cookie("diosid")))
                return json(401, obj("success", false, "status", 401));
            Map<String, String> f = r.form();
            switch (r.p(0)) {
                case "bind.php": {
                    JsonObject t = terminal(f.get("sn"));
                    if (t == null) return obj("success", false, "status", 404);
                    t.addProperty("bound", true);
                    return obj("success", true, "status", 0);
                }
                case "pay.php": return pay(f);
                case "reverse.php": return reverse(f);
                case "statement.php": return statement(f);
                case "merchant.php": return obj("success", true, "status", 0, "merchants", mState.get("merchants"));
                case "receipt.php": {
                    JsonObject tx = transaction(f.get("id"));
                    if (tx == null) return obj("success", false, "status", 404, "message", "Чек не знайдено");
                    return obj("success", true, "status", 0, "responseType", 1, "receipt", receipt(tx));
                }
                case "versions.php": return versions(f);
                default: return json(404, obj("success", false, "status", 404));
            }
        });
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    private JsonObject terminal(String sn) {
        for (JsonElement t : a(mState, "terminals")) if (str(t, "sn").equals(sn)) return t.getAsJsonObject();
        return null;
    }

    private JsonObject merchant(String id) {
        for (JsonElement m : a(mState, "merchants")) if (str(m, "id").equals(id)) return m.getAsJsonObject();
        return new JsonObject();
    }

    private JsonObject transaction(String id) {
        for (JsonElement t : a(mState, "transactions")) if (str(t, "id").equals(id)) return t.getAsJsonObject();
        return null;
    }

    private JsonObject pay(Map<String, String> f) {
        JsonObject t = terminal(f.get("sn"));
        if (t == null) return obj("success", false, "status", 404, "result", "ERROR", "code", "404",
                "user_message", "Термінал не зареєстровано");
        byte[] key = hex(str(t, "key"));
        String amountHex = tag(decrypt(key, f.get("amount_encrypted")), "9F02");
        String track2 = tag(decrypt(key, f.get("track2")), "57");
        long minor = amountHex == null ? 0 : Long.parseLong(amountHex);
        String pan = track2 == null ? "" : track2.split("[Dd=]")[0];
        String merchantId = f.get("merchant") == null || f.get("merchant").isEmpty() ? str(t, "merchant") : f.get("merchant");
        boolean approved = minor > 0 && minor <= num(t, "limit") * 100 && pan.length() >= 12;
        JsonArray list = a(mState, "transactions");
        Date now = new Date();
        JsonObject tx = obj("id", String.valueOf(100000 + list.size() + 1), "sn", str(t, "sn"),
                "merchant", merchantId, "amount", minor / 100.0, "purpose", f.getOrDefault("purpose", ""),
                "date", fmt("dd.MM.yyyy HH:mm:ss", now), "time", now.getTime(),
                "masked_pan", pan.length() >= 12 ? pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4) : "",
                "pos_entry_mode", f.getOrDefault("pos_entry_mode", ""), "reversed", false,
                "receipt_id", (long) (num(mState, "lastReceiptId") + 1),
                "rrn", String.format(Locale.US, "%012d", Math.abs(mRandom.nextLong()) % 1000000000000L),
                "approval_code", approved ? String.format(Locale.US, "%06d", mRandom.nextInt(1000000)) : "",
                "response_code", approved ? "00" : (minor <= 0 || pan.length() < 12 ? "30" : "61"),
                "result", approved ? "OK" : "DECLINED");
        mState.addProperty("lastReceiptId", num(tx, "receipt_id"));
        list.add(tx);
        return transactionData(tx, approved ? "Оплату схвалено" : "Оплату відхилено");
    }

    private JsonObject transactionData(JsonObject tx, String message) {
        boolean ok = str(tx, "result").equals("OK");
        return obj("success", ok, "status", 0, "result", str(tx, "result"), "id", str(tx, "id"),
                "date", str(tx, "date"), "receipt_id", (long) num(tx, "receipt_id"), "approval_code", str(tx, "approval_code"),
                "code", str(tx, "response_code"), "response_code", str(tx, "response_code"),
                "merchant", str(tx, "merchant"), "rrn", str(tx, "rrn"), "batch_id", 1,
                "processing_code", bool(tx, "reversed") ? "200000" : "000000", "user_message", message,
                "masked_pan", str(tx, "masked_pan"), "receipt", receipt(tx), "emv_data", ok ? "8A023030" : null);
    }

    private JsonObject reverse(Map<String, String> f) {
        JsonObject tx = transaction(f.get("id"));
        if (tx == null || !str(tx, "sn").equals(f.get("sn")))
            return obj("success", false, "status", 404, "result", "ERROR", "user_message", "Транзакцію не знайдено");
        if (!str(tx, "result").equals("OK") || bool(tx, "reversed"))
            return obj("success", false, "status", 409, "result", "ERROR", "id", str(tx, "id"),
                    "user_message", "Транзакцію вже скасовано або не схвалено");
        tx.addProperty("reversed", true);
        tx.addProperty("reversal_date", fmt("dd.MM.yyyy HH:mm:ss", new Date()));
        return transactionData(tx, "Оплату скасовано");
    }

    private JsonObject statement(Map<String, String> f) {
        Date start = parseDate(f.getOrDefault("start", "")), end = parseDate(f.getOrDefault("end", ""));
        if (terminal(f.get("sn")) == null || start == null || end == null)
            return obj("success", false, "status", 400, "statements", arr());
        long to = end.getTime() + (f.get("end").trim().length() <= 10 ? 86400000L : 0);
        JsonArray out = new JsonArray();
        for (JsonElement t : a(mState, "transactions")) {
            long time = (long) num(t, "time");
            if (str(t, "sn").equals(f.get("sn")) && time >= start.getTime() && time < to) {
                JsonObject s = t.getAsJsonObject().deepCopy();
                s.remove("time");
                out.add(s);
            }
        }
        return obj("success", true, "status", 0, "statements", out);
    }

    private JsonObject versions(Map<String, String> f) {
        if (terminal(f.get("sn")) == null) return obj("success", false, "status", 404, "versions", arr());
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> v : o(mState, "files").entrySet()) {
            String version = str(v.getValue(), "version");
            if (!version.equals(f.get(v.getKey())))
                out.add(obj("key", v.getKey(), "version", version,
                        "href", "https://payments.example/api/mpos/files/" + str(v.getValue(), "path")));
        }
        return obj("success", true, "status", 0, "versions", out);
    }

    private String receipt(JsonObject tx) {
        JsonObject t = terminal(str(tx, "sn")), m = merchant(str(tx, "merchant"));
        boolean reversed = bool(tx, "reversed");
        return "<html><body>"
                + div("receipt_header", str(m, "name") + "<br>" + str(m, "addressCode"))
                + div("oper", reversed ? "СКАСУВАННЯ" : "ОПЛАТА")
                + div("amount", String.format(Locale.US, "Сума: %.2f грн", num(tx, "amount")))
                + div("masked_pan", str(tx, "masked_pan"))
                + div("datetime", str(tx, reversed ? "reversal_date" : "date"))
                + div("receipt_id", str(tx, "receipt_id") + " (" + str(tx, "id") + ")")
                + div("merchant", "Мерчант " + str(m, "id"))
                + div("terminal_name", "Термінал " + str(t, "name"))
                + div("approval_code", "Код авт. " + str(tx, "approval_code"))
                + div("rrn", "RRN " + str(tx, "rrn"))
                + div("infoblock_bottom", str(tx, "result").equals("OK") ? "Дякуємо за покупку" : "Відмова")
                + "</body></html>";
    }

    private static String div(String id, String text) {
        return "<div id=\"" + id + "\">" + text + "</div>";
    }

    /** 3DES-CBC (zero IV) with the terminal key; the first 4 bytes (packet id) are dropped. */
    private static byte[] decrypt(byte[] key, String hexData) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
            byte[] plain = c.doFinal(hex(hexData));
            byte[] out = new byte[Math.max(0, plain.length - 4)];
            System.arraycopy(plain, 4, out, 0, out.length);
            return out;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** The hex value of a tag in a BER-TLV byte list (tags 1-2 bytes, short lengths), or null. */
    private static String tag(byte[] tlv, String wanted) {
        for (int i = 0; i < tlv.length; ) {
            int start = i;
            if ((tlv[i] & 0x1F) == 0x1F) i++;
            i++;
            if (i >= tlv.length) return null;
            String tag = toHex(tlv, start, i - start);
            int len = tlv[i++] & 0xFF;
            if (len == 0x81 && i < tlv.length) len = tlv[i++] & 0xFF;
            if (i + len > tlv.length) return null;
            if (tag.equals(wanted)) return toHex(tlv, i, len);
            if (tlv[start] == 0) return null;
            i += len;
        }
        return null;
    }

    private static String toHex(byte[] b, int off, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = off; i < off + len; i++) s.append(String.format("%02X", b[i] & 0xFF));
        return s.toString();
    }

    private static byte[] hex(String s) {
        if (s == null) return new byte[0];
        s = s.replaceAll("\\s", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
