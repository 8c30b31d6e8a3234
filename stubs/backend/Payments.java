/*
 * Stand-in replacement for the mPOS payment server of the minipos library (payments.example,
 * form-encoded POST api/mpos/*.php, session cookie diosid). Merchants, terminals (each with its
 * data key) and transactions live in the state ("mpos"): pay.php decrypts the pinpad's amount and
 * card data with the terminal key and approves within the terminal's limit (approval code, RRN,
 * receipt HTML); reverse.php marks a payment reversed; statement.php lists a period's payments;
 * versions.php lists the configurations the pinpad lacks, served from api/mpos/files/.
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

import static backend.Courier.first;
import static backend.Server.*;

final class Payments {
    final Routes routes = new Routes(result -> json(200, (JsonElement) result));
    private final JsonObject mState = o(db, "mpos");
    private final Random mRandom = new Random();

    Payments() {
        routes.on("GET", "api/mpos/files/**", r -> {
            for (Map.Entry<String, JsonElement> f : o(mState, "files").entrySet())
                if (str(f.getValue(), "path").equals(r.p(0))) return text(200, "application/octet-stream", str(f.getValue(), "content"));
            return text(404, "text/plain", "no such file");
        });
        routes.on("POST", "api/mpos/**", r -> {
            if (!a(mState, "sessions").toString().contains("\"" + r.cookie("diosid") + "\"")) return json(401, obj("success", false, "status", 401));
            Map<String, String> f = r.form();
            JsonObject t = first(a(mState, "terminals"), "sn", f.getOrDefault("sn", "")), tx = first(a(mState, "transactions"), "id", f.getOrDefault("id", ""));
            switch (r.p(0)) {
                case "merchant.php": return obj("success", true, "status", 0, "merchants", mState.get("merchants"));
                case "receipt.php": return tx == null ? obj("success", false, "status", 404, "message", "Чек не знайдено")
                        : obj("success", true, "status", 0, "responseType", 1, "receipt", receipt(tx));
                default:
                    if (t == null) return obj("success", false, "status", 404, "result", "ERROR", "user_message", "Термінал не зареєстровано");
            }
            switch (r.p(0)) {
                case "bind.php":
                    t.addProperty("bound", true);
                    return obj("success", true, "status", 0);
                case "pay.php": return pay(t, f);
                case "reverse.php":
                    if (tx == null || !str(tx, "sn").equals(str(t, "sn"))) return obj("success", false, "status", 404, "result", "ERROR", "user_message", "Транзакцію не знайдено");
                    if (!str(tx, "result").equals("OK") || bool(tx, "reversed"))
                        return obj("success", false, "status", 409, "result", "ERROR", "id", str(tx, "id"), "user_message", "Транзакцію вже скасовано");
                    tx.addProperty("reversed", true);
                    tx.addProperty("reversal_date", fmt("dd.MM.yyyy HH:mm:ss", new Date()));
                    return reply(tx, "Оплату скасовано");
                case "statement.php": {
                    Date start = parseDate(f.getOrDefault("start", "")), end = parseDate(f.getOrDefault("end", ""));
                    if (start == null || end == null) return obj("success", false, "status", 400, "statements", arr());
                    long to = end.getTime() + (f.get("end").trim().length() <= 10 ? 86400000L : 0);
                    JsonArray out = new JsonArray();
                    for (JsonElement p : a(mState, "transactions"))
                        if (str(p, "sn").equals(str(t, "sn")) && num(p, "time") >= start.getTime() && num(p, "time") < to) {
                            JsonObject s = p.getAsJsonObject().deepCopy();
                            s.remove("time");
                            out.add(s);
                        }
                    return obj("success", true, "status", 0, "statements", out);
                }
                case "versions.php": {
                    JsonArray out = new JsonArray();
                    for (Map.Entry<String, JsonElement> v : o(mState, "files").entrySet())
                        if (!str(v.getValue(), "version").equals(f.get(v.getKey())))
                            out.add(obj("key", v.getKey(), "version", str(v.getValue(), "version"),
                                    "href", "https://payments.example/api/mpos/files/" + str(v.getValue(), "path")));
                    return obj("success", true, "status", 0, "versions", out);
                }
                default: return json(404, obj("success", false, "status", 404));
            }
        });
    }

    private JsonObject pay(JsonObject t, Map<String, String> f) {
        byte[] key = hex(str(t, "key"));
        String amount = tag(decrypt(key, f.get("amount_encrypted")), "9F02"), track2 = tag(decrypt(key, f.get("track2")), "57");
        long minor = amount != null && amount.matches("\\d+") ? Long.parseLong(amount) : 0;
        String pan = track2 == null ? "" : track2.split("[Dd=]")[0];
        boolean approved = minor > 0 && minor <= num(t, "limit") * 100 && pan.length() >= 12;
        Date now = new Date();
        mState.addProperty("lastReceiptId", num(mState, "lastReceiptId") + 1);
        JsonObject tx = obj("id", String.valueOf(100001 + a(mState, "transactions").size()), "sn", str(t, "sn"),
                "merchant", f.getOrDefault("merchant", "").isEmpty() ? str(t, "merchant") : f.get("merchant"), "amount", minor / 100.0,
                "purpose", f.getOrDefault("purpose", ""), "date", fmt("dd.MM.yyyy HH:mm:ss", now), "time", now.getTime(),
                "masked_pan", pan.length() >= 12 ? pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4) : "",
                "pos_entry_mode", f.getOrDefault("pos_entry_mode", ""), "reversed", false, "receipt_id", num(mState, "lastReceiptId"),
                "rrn", String.format(Locale.US, "%012d", Math.floorMod(mRandom.nextLong(), 1000000000000L)),
                "approval_code", approved ? String.format(Locale.US, "%06d", mRandom.nextInt(1000000)) : "",
                "response_code", approved ? "00" : minor > 0 && pan.length() >= 12 ? "61" : "30", "result", approved ? "OK" : "DECLINED");
        a(mState, "transactions").add(tx);
        return reply(tx, approved ? "Оплату схвалено" : "Оплату відхилено");
    }

    /** TransactionData as minipos reads it. */
    private JsonObject reply(JsonObject tx, String message) {
        boolean ok = str(tx, "result").equals("OK");
        return obj("success", ok, "status", 0, "result", str(tx, "result"), "id", str(tx, "id"), "date", str(tx, "date"),
                "receipt_id", num(tx, "receipt_id"), "approval_code", str(tx, "approval_code"), "code", str(tx, "response_code"),
                "response_code", str(tx, "response_code"), "merchant", str(tx, "merchant"), "rrn", str(tx, "rrn"), "batch_id", 1,
                "processing_code", bool(tx, "reversed") ? "200000" : "000000", "user_message", message,
                "masked_pan", str(tx, "masked_pan"), "receipt", receipt(tx), "emv_data", ok ? "8A023030" : null);
    }

    /** Receipt HTML with the div ids the app's MposHelper reads. */
    private String receipt(JsonObject tx) {
        JsonObject t = first(a(mState, "terminals"), "sn", str(tx, "sn")), m = first(a(mState, "merchants"), "id", str(tx, "merchant"));
        boolean reversed = bool(tx, "reversed");
        String[] divs = {"receipt_header", str(m, "name") + "<br>" + str(m, "addressCode"), "oper", reversed ? "СКАСУВАННЯ" : "ОПЛАТА",
                "amount", String.format(Locale.US, "Сума: %.2f грн", num(tx, "amount")), "masked_pan", str(tx, "masked_pan"),
                "datetime", str(tx, reversed ? "reversal_date" : "date"), "receipt_id", str(tx, "receipt_id") + " (" + str(tx, "id") + ")",
                "merchant", "Мерчант " + str(m, "id"), "terminal_name", "Термінал " + str(t, "name"),
                "approval_code", "Код авт. " + str(tx, "approval_code"), "rrn", "RRN " + str(tx, "rrn"),
                "infoblock_bottom", str(tx, "result").equals("OK") ? "Дякуємо за покупку" : "Відмова"};
        StringBuilder html = new StringBuilder("<html><body>");
        for (int i = 0; i < divs.length; i += 2) html.append("<div id=\"").append(divs[i]).append("\">").append(divs[i + 1]).append("</div>");
        return html.append("</body></html>").toString();
    }

    /** 3DES-CBC (zero IV) with the terminal key; drops the leading 4-byte packet id. */
    private static byte[] decrypt(byte[] key, String hexData) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
            byte[] plain = c.doFinal(hex(hexData));
            return java.util.Arrays.copyOfRange(plain, 4, plain.length);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** The hex value of a tag in BER-TLV data (1-2 byte tags, short lengths), or null. */
    private static String tag(byte[] tlv, String wanted) {
        for (int i = 0; i < tlv.length && tlv[i] != 0; ) {
            int start = i;
            i += (tlv[i] & 0x1F) == 0x1F ? 2 : 1;
            if (i >= tlv.length) return null;
            String tag = toHex(tlv, start, i - start);
            int len = tlv[i++] & 0xFF;
            if (i + len > tlv.length) return null;
            if (tag.equals(wanted)) return toHex(tlv, i, len);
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
        s = s == null ? "" : s.replaceAll("\\s", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
