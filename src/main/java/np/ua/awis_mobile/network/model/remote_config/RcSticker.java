package np.ua.awis_mobile.network.model.remote_config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the Remote Config "stickers" list: a label image to print on the Zebra printer.
 * url is the image's path in Firebase Storage; name names the local copy and the menu entry.
 */
public class RcSticker {

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(url);
    }
}
