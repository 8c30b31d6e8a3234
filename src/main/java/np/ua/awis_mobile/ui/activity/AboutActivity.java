/*
 * Shows the app's version name and the device ID from TelephonyManager, under a toolbar whose up
 * button closes the screen. Both values are set inside one try block. Any exception there, such as
 * a missing package record or a refused device ID call, is logged, and the views not yet filled
 * stay empty.
 */
package np.ua.awis_mobile.ui.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import np.ua.awis_mobile.R;

public class AboutActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_section_about_app);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        TextView textVViewVersionName = findViewById(R.id.text_view_about_version_name);
        TextView textViewIMEI = findViewById(R.id.text_view_about_imei);

        PackageInfo pi;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            textVViewVersionName.setText(pi.versionName);

            // getDeviceId needs READ_PHONE_STATE; if that call throws, the version name is already
            // shown and only this view stays empty.
            textViewIMEI.setText(telephonyManager.getDeviceId());
        } catch (Exception e) {
            Log.e("AboutActivity", "PackageManager.NameNotFoundException", e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes the activity; super still runs for every item, including this
        // one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
