/*
 * Converts between Date and the wire form {"_type":"Date","iso":"..."}, using the pattern
 * yyyy-MM-dd'T'HH:mm:ssZ in the Europe/Kiev zone. write emits that object or JSON null. read takes
 * the date only from the "iso" member of an object and returns null for a JSON null or any other
 * shape. Each static helper builds its own formatter on every call, so no SimpleDateFormat
 * instance is ever shared between threads.
 */
package np.ua.awis_mobile.network.model.model_util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adapter for {@link Date} to match AWIS date format
 */

public class JsonDateAdapter extends TypeAdapter<Date> {

    /**
     * Returns null instead of throwing when the text does not fit the pattern; the Z field expects
     * an offset in the form +0200.
     */
    public static Date stringToDate(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", new Locale("ua", "UK"));
        // Formatting prints the Kiev offset, while on parsing the offset written in the text
        // decides the instant.
        formatter.setTimeZone(TimeZone.getTimeZone("Europe/Kiev"));

        try {
            return formatter.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateToString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", new Locale("ua", "UK"));
        formatter.setTimeZone(TimeZone.getTimeZone("Europe/Kiev"));
        // write calls this only with a non-null date.
        return formatter.format(date);
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value != null) {
            out.beginObject();
            out.name("_type");
            out.value("Date");
            out.name("iso");
            out.value(dateToString(value));
            out.endObject();
        } else {
            out.nullValue();
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // The null token is consumed, so the reader moves on to the next value.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();    
            return null;
        }
        
        if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
            Date date = null;
            in.beginObject();
            while (!in.peek().equals(JsonToken.END_OBJECT)) {
                if (in.peek().equals(JsonToken.NAME)) {
                    // Only "iso" is read and members such as "_type" are skipped, so an object
                    // without "iso" yields null; if "iso" appears twice, the last one wins.
                    if (in.nextName().equals("iso")) {
                        try {
                            // nextString also accepts a number, which stringToDate then turns into
                            // null because it fails to parse.
                            date = stringToDate(in.nextString());
                        } catch (Exception e) {
                            // value is not a string: fall back to epoch
                            date = new Date(0);
                            // nextString consumes nothing when it throws, so the value has to be
                            // skipped here to keep the loop on the next member.
                            in.skipValue();
                        }
                    } else {
                        in.skipValue();
                    }
                } else {
                    in.skipValue();
                }
            }

            // Closes the object only after every member has been read or skipped.
            in.endObject();

            return date;
        } else {
            // Only the object form carries a date; every other token kind gives null.
            return null;
        }
    }
}
