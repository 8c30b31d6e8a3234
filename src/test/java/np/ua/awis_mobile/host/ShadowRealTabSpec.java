package np.ua.awis_mobile.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** The host's TabSpec: the platform's own (Robolectric's TabSpec shadow ignores setIndicator), so the real one runs. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
