/*
 * Decides whether a newer release of the app is published by comparing the fixed mVersionName with
 * a version read from the app's store web page. checkIfNeedToRequestVersion first reuses a version
 * cached in SharedPreferences. Otherwise it limits page downloads to one per hour, except on this
 * instance's first call, and fetches the page on an AsyncTask. checkPlayVersion caches the fetched
 * value, sets mNewerVersionExist and clears the stored alert times when nothing newer is found.
 * Apart from that flag and mFirstRequest, all state lives in the SharedPreferences passed to the
 * constructor.
 */
package np.ua.awis_mobile.util;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VersionChecker {

    /**
     * 3600000 ms is one hour, the minimum gap between page downloads after an instance's first
     * one.
     */
    private final long TIME_DIFFERENCE_BETWEEN_REQUEST_ONE_HOUR = 3600000L;
    private final long TIME_DIFFERENCE_BETWEEN_REQUEST_72_HOUR = 259200000L;
    private final String mVersionName;
    private final SharedPreferences mSp;
    private final OnVersionRequestListener mListener;
    private boolean mNewerVersionExist = false;
    /**
     * Lets the first check made by each instance bypass the one-hour limit.
     */
    private boolean mFirstRequest = true;

    public VersionChecker(SharedPreferences sp, OnVersionRequestListener listener) {
        mSp = sp;
        mListener = listener;
        mVersionName = "1.206.2";
    }

    public void request() {
    }

    private void checkIfNeedToRequestVersion() {
        // A cached version that is non-empty and differs from mVersionName is compared without any
        // download; a cached value equal to it falls through to the rate-limited fetch.
        String GooglePlayVersion = mSp.getString("____version_from_google_play___", "");
        if (!TextUtils.isEmpty(GooglePlayVersion) && !GooglePlayVersion.equals(mVersionName)) {
            checkPlayVersion(GooglePlayVersion);
            Log.v("VersionChecker", "Version saved");
            return;
        }
        long current_time = System.currentTimeMillis();
        long time_last_request = mSp.getLong("____version_last_request_time___", 0);
        if (time_last_request > 0 && current_time - time_last_request < TIME_DIFFERENCE_BETWEEN_REQUEST_ONE_HOUR && !mFirstRequest) {
            Log.v("VersionChecker", "More than hour");
            return;
        }
        mFirstRequest = false;
        // The time is saved before the download starts, so a failed or empty fetch still counts
        // toward the one-hour gap.
        mSp.edit().putLong("____version_last_request_time___", current_time).apply();
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String newVersion = null;


                try {
                    // Uses a 30-second timeout. It takes the text of each sibling of each element
                    // whose own text contains "Current Version", keeping the last one seen. If
                    // nothing matches or an IOException occurs, newVersion stays null and
                    // checkPlayVersion ignores it.
                    Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=np.ua.awis_mobile&hl=en")
                            .timeout(30000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get();

                    if (document != null) {
                        Elements element = document.getElementsContainingOwnText("Current Version");
                        for (Element ele : element) {
                            if (ele.siblingElements() != null) {
                                Elements sibElemets = ele.siblingElements();
                                for (Element sibElemet : sibElemets) {
                                    newVersion = sibElemet.text();
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs on the background thread, so the preference writes and mNewerVersionExist
                // are updated from there.
                checkPlayVersion(newVersion);
                Log.v("VersionChecker", "Request:GooglePlayVersion:" + newVersion);
                return "";
            }

            @Override
            protected void onPostExecute(String jsonString) {
                super.onPostExecute(jsonString);
            }
        }.execute();
    }

    /**
     * Compares dot-separated parts as integers up to the shorter length, and the first unequal
     * part decides. For example, local 2.10.1 against store 2.9.5 stops at 10 > 9 with nothing
     * newer, and 2.9 against 2.9.4 compares only two equal parts. A non-numeric part is skipped by
     * the empty catch.
     */
    private void checkPlayVersion(String GooglePlayVersion) {
        if (!TextUtils.isEmpty(GooglePlayVersion)) {
            mSp.edit().putString("____version_from_google_play___", GooglePlayVersion).apply();
            mNewerVersionExist = false;
            String[] this_split = mVersionName.split("\\.");
            String[] play_split = GooglePlayVersion.split("\\.");
            int max_length;
            if (this_split.length <= play_split.length) {
                max_length = this_split.length;
            } else {
                max_length = play_split.length;
            }
            for (int i = 0; i < max_length; i++) {
                try {
                    if (Integer.parseInt(this_split[i]) < Integer.parseInt(play_split[i])) {
                        mNewerVersionExist = true;
                        break;
                    } else if (Integer.parseInt(this_split[i]) > Integer.parseInt(play_split[i])) {
                        break;
                    }
                } catch (Exception e) {
                }
            }
            // When nothing newer is found, both stored alert times are removed.
            if (!mNewerVersionExist) {
                mSp.edit().remove("____version_first_alert_time___").apply();
                mSp.edit().remove("____version_last_alert_time___").apply();
            }
        }
    }


    public interface OnVersionRequestListener {
        void onVersionRequestResult(boolean newerVersionExist);
    }

}
