/*
 * Builds the support screen in onCreate: a toolbar with back navigation, one formatted info
 * string, and a button that passes this activity to ViewUtils.callDispatcher.
 */
package np.ua.awis_mobile.ui.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.util.ViewUtils;

/**
 * Technical support: shows what support asks for (app version, device, Android version) and calls
 * the dispatcher numbers from the settings.
 */
public class TechnicalSupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technical_support);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_technical_support);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Starts as the empty string so the info text still formats if the package lookup fails,
        // in which case only a stack trace is printed.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView info = findViewById(R.id.tvSupportInfo);
        // The format resource receives three arguments in this order: the version name, the maker
        // and model joined by a space (maker X and model Y give "X Y"), then the Android release.
        info.setText(getString(R.string.technical_support_info, versionName,
                Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE));

        findViewById(R.id.btnCallDispatcher).setOnClickListener(v -> ViewUtils.callDispatcher(this));
    }
}
