package np.ua.awis_mobile.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost: the platform's own (Robolectric's TabHost shadow returns the tab widget only inside an Activity,
 * so a dialog's tabs would find none). Nothing is shadowed: the real TabHost runs.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
