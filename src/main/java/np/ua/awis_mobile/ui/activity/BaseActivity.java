/*
 * Base for screens that supply a layout id. onCreate sets that layout, resets the debug flag and
 * binds the toolbar once the needed runtime permissions are held. On API 16 and above, four
 * permissions are checked and requested together (phone state, camera, coarse and fine location);
 * below that, only phone state. If they are already granted, ButterKnife binds at once; otherwise
 * binding waits for onRequestPermissionsResult. Until binding happens, toolbarTitle stays null, so
 * the toolbar helpers do nothing and getToolbar returns null.
 */
package np.ua.awis_mobile.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.util.AwisToast;
import np.ua.awis_mobile.util.SharedPreferencesManager;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request code that links the permission prompt to its result callback below.
     */
    private static final int REQUEST_READ_PHONE_STATE_PERMISSION = 225;
    private BroadcastReceiver mReceiverUpdateApp;
    private AlertDialog mDialog;

    @BindView(R.id.toolbar_title) protected Toolbar toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because the view lookup searches the current
        // content.
        setContentView(getLayoutResource());
        setMode();
        setPermissions();
    }

    private void setPermissions() {
        if (isPermissionGranted()) {
            initActivityProcess();
        } else {
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                    new String[]{
                            android.Manifest.permission.READ_PHONE_STATE,
                            android.Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                            } :
                    new String[]{
                            Manifest.permission.READ_PHONE_STATE};
            ActivityCompat.requestPermissions(this,
                    permissions,
                    REQUEST_READ_PHONE_STATE_PERMISSION);
        }
    }

    private void setMode() {
        // Always writes false, so every activity start clears IS_DEBUGGABLE.
        SharedPreferencesManager.setBooleanValue(SharedPreferencesManager.Name.IS_DEBUGGABLE, false);
    }

    private boolean isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // True only when all four are granted; a single missing permission makes it false and
            // triggers the request for the whole set.
            return !(ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    );

        } else {
            // Below JELLY_BEAN only phone state is checked, matching the single-permission request
            // in setPermissions.
            return ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void initActivityProcess() {
        // ButterKnife fills the @BindView fields, here toolbarTitle, from the activity's views.
        ButterKnife.bind(this);
    }

    public Toolbar getToolbar() {
        return toolbarTitle;
    }


    public void setToolbarTitleText(String title) {
        // Null before binding, or when the layout has no toolbar_title view, since that binding is
        // optional.
        if (toolbarTitle != null) {
            toolbarTitle.setTitle(title);
        }
    }

    public void setToolbarHomeEnabled() {
        if (toolbarTitle != null) {
            // Adds a back icon whose click finishes this activity.
            toolbarTitle.setNavigationIcon(R.drawable.ic_action_back);
            toolbarTitle.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @LayoutRes
    protected abstract int getLayoutResource();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check keeps unregisterReceiver from being called when no receiver was set.
        if (mReceiverUpdateApp != null) {
            unregisterReceiver(mReceiverUpdateApp);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_READ_PHONE_STATE_PERMISSION) {
            // Only grantResults[0], the phone-state entry, decides; with four requested, binding
            // proceeds even if camera or location was refused. An empty array, which the platform
            // delivers when the prompt is interrupted, leads to the toast.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initActivityProcess();
            } else {
                AwisToast.makeText(this, getString(R.string.error_permissions_not_granted));
            }
        }
    }

}
