/*
 * Supplies address suggestions to a text field through a Filter. performFiltering sends the typed
 * text to the Places autocomplete endpoint via autocomplete and collects each prediction's
 * description. publishResults then swaps that list into mResultList, which getCount and getItem
 * read. mResultList is written only by publishResults.
 */
package np.ua.awis_mobile.ui.fragment;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;

/**
 * Address suggestions for the map search field, taken from the Google Places autocomplete service
 * with the app's Maps key.
 */
public class MapPlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private static final String TAG = MapPlacesAutoCompleteAdapter.class.getSimpleName();
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

    private final String mApiKey;
    /**
     * Replaced as a whole and never changed in place, so getCount and getItem read one consistent
     * list.
     */
    private List<String> mResultList = new ArrayList<>();

    public MapPlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        // The key is read from resources once and sent with every request.
        mApiKey = context.getString(R.string.google_maps_key);
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public String getItem(int index) {
        return mResultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint, as when the field is cleared, sends no request and gives zero
                // results.
                if (constraint != null) {
                    List<String> suggestions = autocomplete(constraint.toString());
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When there are no suggestions the previous list is kept and the views are told
                // the data is invalid; for example, a typo that returns no predictions leaves
                // mResultList unchanged.
                if (results != null && results.count > 0) {
                    mResultList = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Runs on the filter's worker thread; an error gives an empty list.
     */
    private List<String> autocomplete(String input) {
        List<String> result = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            // URLEncoder makes the typed text fit the query string, for example a space becomes
            // "+" and Cyrillic letters become percent-encoded UTF-8 bytes.
            URL url = new URL(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + "?key=" + mApiKey
                    + "&input=" + URLEncoder.encode(input, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before parsing, and the stream is closed even if reading
            // fails.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            }
            // A reply without a predictions array throws here, so the method ends with the empty
            // result.
            JSONArray predictions = new JSONObject(body.toString("UTF-8")).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                result.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (Exception e) {
            Log.e(TAG, "autocomplete: ", e);
        } finally {
            // Disconnected in finally, so a failed request also releases the connection.
            if (connection != null) connection.disconnect();
        }
        return result;
    }
}
