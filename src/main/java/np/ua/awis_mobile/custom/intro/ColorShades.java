/*
 * The builder-style setters store two colours and a shade. generate mixes each ARGB channel on its
 * own by linear interpolation, so alpha fades along with red, green and blue.
 */
package np.ua.awis_mobile.custom.intro;

import android.graphics.Color;

/**
 * A colour between two colours: shade 0 gives the first, 1 the second.
 */
public class ColorShades {

    private int mFromColor;
    private int mToColor;
    private float mShade;

    public ColorShades setFromColor(int fromColor) {
        mFromColor = fromColor;
        return this;
    }

    public ColorShades setToColor(int toColor) {
        mToColor = toColor;
        return this;
    }

    public ColorShades setShade(float shade) {
        mShade = shade;
        return this;
    }

    public int generate() {
        return Color.argb(mix(Color.alpha(mFromColor), Color.alpha(mToColor)),
                mix(Color.red(mFromColor), Color.red(mToColor)),
                mix(Color.green(mFromColor), Color.green(mToColor)),
                mix(Color.blue(mFromColor), Color.blue(mToColor)));
    }

    private int mix(int from, int to) {
        // The mix is rounded: from 0 to 255 at shade 0.5 gives 127.5, which rounds to 128. A shade
        // outside 0 to 1 is not clamped here.
        return Math.round(from + (to - from) * mShade);
    }
}
