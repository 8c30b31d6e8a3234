/*
 * Collects a handwritten signature on a full-screen drawing view and uploads it through
 * SignaturePresenter, either as a client signature for one task or a list of tasks, or as a
 * courier signature. The static start helpers pack the mode, ids and name into intent extras, and
 * onCreate reads them back, builds and injects a presenter and wires the toolbar's clear and done
 * items. Tapping done sets the presenter's loading flag, shows a non-cancelable progress dialog
 * and hands the view's bitmap to the presenter, which answers through the SignatureView callbacks.
 * On success the activity returns the saved file path under SIGNATURE_PATH and finishes.
 */
package np.ua.awis_mobile.mvp.signature;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.ui.dialog.LightProgressDialog;

public class SignatureActivity extends AppCompatActivity implements SignatureView {

    /**
     * Extra keys shared by the start helpers and onCreate; renaming one side only breaks the
     * hand-off between them.
     */
    private static final String TASK_REF_ID = "TASK_REF_ID";
    private static final String TASK_REF_ID_LIST = "TASK_REF_ID_LIST";
    private static final String FIO = "FIO";
    private static final String UNIQUE_ID = "UNIQUE_ID";
    private static final String IS_COURIER_SIGNATURE = "IS_COURIER_SIGNATURE";
    private static final String IS_DELIVERY = "IS_DELIVERY";
    /**
     * Request code used by the ForResult helpers; the result Intent carries the uploaded file's
     * path under SIGNATURE_PATH.
     */
    public static final int SIGNATURE_CODE = 22;
    public static final String SIGNATURE_PATH = "SIGNATURE_PATH";
    @BindView(R.id.signature_view)
    SignatureDrawView mSignatureDrawView;

    /**
     * Created fresh in each onCreate; its isLoading flag decides whether the progress dialog is
     * rebuilt on a configuration change.
     */
    private SignaturePresenter mSignaturePresenter;
    /**
     * Non-null only while the dialog is showing, so show and dismiss can use null as the not-shown
     * marker and never stack two dialogs.
     */
    private LightProgressDialog mProgressDialog;

    /**
     * Single-task client signature with a result; isDelivery is passed on to the presenter and
     * then to the upload request.
     */
    public static void startActivityForResult(Activity context, String taskRefId, String fio, boolean isDelivery) {
        Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra(TASK_REF_ID, taskRefId);
        intent.putExtra(FIO, fio);
        intent.putExtra(IS_DELIVERY, isDelivery);
        context.startActivityForResult(intent, SIGNATURE_CODE);
    }

    /**
     * Several tasks signed at once; with no TASK_REF_ID extra, onCreate falls through to this
     * list.
     */
    public static void startActivityForResult(Activity context, ArrayList<String> taskRefIdList, String fio, boolean isDelivery) {
        Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra(TASK_REF_ID_LIST, taskRefIdList);
        intent.putExtra(FIO, fio);
        intent.putExtra(IS_DELIVERY, isDelivery);
        context.startActivityForResult(intent, SIGNATURE_CODE);
    }

    /**
     * No IS_DELIVERY extra is put here, so onCreate's default of true applies.
     */
    public static void startActivity(Activity context, String taskRefId, String fio) {
        Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra(TASK_REF_ID, taskRefId);
        intent.putExtra(FIO, fio);
        context.startActivity(intent);
    }

    public static void startActivity(Activity context, ArrayList<String> taskRefIdList, String fio) {
        Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra(TASK_REF_ID_LIST, taskRefIdList);
        intent.putExtra(FIO, fio);
        context.startActivity(intent);
    }

    /**
     * Courier mode carries no ids or name: onCreate hides the logo and text, uses the courier
     * title, and done calls uploadSignatureCourier.
     */
    public static void startActivityWithCourierSignature(Activity context) {
        Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra(IS_COURIER_SIGNATURE, true);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Detaching first means an upload that finishes later finds a null listener in the
        // presenter and skips every callback.
        mSignaturePresenter.setListener(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        // Fills mSignatureDrawView, so it has to follow setContentView.
        ButterKnife.bind(this);
        boolean courierSignature = getIntent().getBooleanExtra(IS_COURIER_SIGNATURE, false);
        if (courierSignature) {
            findViewById(R.id.logo).setVisibility(View.GONE);
            findViewById(R.id.text).setVisibility(View.GONE);
        }

        mSignaturePresenter = new SignaturePresenter();
        // Injection sets the presenter's repository, database and preferences fields, which every
        // upload path uses.
        DaggerEventsComponent
                .builder()
                .appComponent(((Application) getApplication()).getAppComponent())
                .dbModule(new DbModule())
                .build()
                .inject(mSignaturePresenter);
        mSignaturePresenter.setListener(this);

        // Defaults to true when the extra is absent, as with the startActivity helpers.
        mSignaturePresenter.setIsDelivery(getIntent().getBooleanExtra(IS_DELIVERY, true));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_signature);

        if (courierSignature) {
            toolbar.setTitle(getString(R.string.title_courier_signature));
        } else {
            String taskRefId = getIntent().getStringExtra(TASK_REF_ID);
            ArrayList<String> taskRefIdList = (ArrayList<String>) getIntent().getSerializableExtra(TASK_REF_ID_LIST);
            String fio = getIntent().getStringExtra(FIO);
            // A non-empty single id takes priority; the list is set only when the single id is
            // null or empty.
            if(!TextUtils.isEmpty(taskRefId))
                mSignaturePresenter.setTaskRefId(taskRefId);
            else if(taskRefIdList != null)
                mSignaturePresenter.setTaskRefIdList(taskRefIdList);
            // The signer's name is passed as the format argument of the title string.
            toolbar.setTitle(getString(R.string.title_signature, fio));
        }

        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_clear:
                    mSignatureDrawView.clearDrawing();
                    break;
                case R.id.menu_done:
                    // Set before the upload starts so that a configuration change while the
                    // request runs rebuilds the dialog.
                    mSignaturePresenter.isLoading = true;
                    showProgressDialog();
                    if (courierSignature) {
                        mSignaturePresenter.uploadSignatureCourier(mSignatureDrawView.getBitmap(), this);
                    } else {
                        mSignaturePresenter.startUploadSignatureClient(mSignatureDrawView.getBitmap(), this);
                    }
                    // on Android 8.0/8.1 lock the orientation while uploading
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
            return false;
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dismiss comes before show because showProgressDialog does nothing while a dialog is
        // still referenced.
        if (mSignaturePresenter.isLoading) {
            dismissProgressDialog();
            showProgressDialog();
        }
    }

    @Override
    public void onFileUploadSuccess(String filePath) {
        // The callback can arrive after the activity is gone; returning early avoids a toast,
        // setResult and finish on a destroyed screen.
        if(isDestroyed())
            return;
        mSignaturePresenter.isLoading = false;
        Toast.makeText(SignatureActivity.this, R.string.signature_added, Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.putExtra(SIGNATURE_PATH, filePath);
        // The result is set before finish so that the caller receives RESULT_OK together with the
        // path.
        setResult(Activity.RESULT_OK, intent);
        dismissProgressDialog();
        finish();
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LightProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void showError(String message) {
        mSignaturePresenter.isLoading = false;
        // On 8.0 and 8.1 the error path requests landscape, replacing the portrait request made
        // when the upload started.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A null or empty message falls back to unknown_error; the presenter passes null when it
        // could not write the image file.
        builder.setMessage(TextUtils.isEmpty(message) ? getString(R.string.unknown_error) : message)
                .setPositiveButton(R.string.title_ok, null);
        builder.show();
    }
}
