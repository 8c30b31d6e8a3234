/*
 * Builds the settings screen and saves each choice as soon as it is made. onCreate sets up each
 * block in a fixed order: toolbar, task-group count, three dispatcher phones, camera frame switch,
 * database reset, MRRO/MPOS mode with printer controls, and gateway calls. It then hides the URL
 * block. Most choices are written straight to the app's SharedPreferences from radio-button or
 * text listeners. The gateway switch instead goes through SettingsVm and its LiveData results. A
 * CursorLoader over the task table finds the highest colour tag in use, which sets how low the
 * group count may go. Zebra printer events come back through the OnZebraListener callbacks and
 * refresh the shown MAC address.
 */
package np.ua.awis_mobile.mvp.settings;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import butterknife.ButterKnife;
import butterknife.OnClick;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.external_devices.zebra.OnZebraListener;
import np.ua.awis_mobile.external_devices.zebra.ZebraHelper;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.util.AwisToast;
import np.ua.awis_mobile.util.SharedPreferencesManager;

public class SettingsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, OnZebraListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Loader id checked in onLoadFinished so that only this activity's task query can set
     * maxTaskGroups.
     */
    private static final int LOADER_ID = 98;

    private CompoundEditText mPhone;
    private CompoundEditText mPhone2;
    private CompoundEditText mPhone3;


    private NumberPicker npGroupQuantity;
    private TextView mMacAddressValue;
    private Button printerConnectionBtn;
    private View printerSettingsLayout;
    private View mposReset;
    private View mrroReset;
    private View mrroSetDateTimeBtn;
    /**
     * Created in onCreate before setMrroPosBlock, which reads it through checkPrinterMacAddress;
     * this activity is passed in as its listener.
     */
    private ZebraHelper mZebraHelper;


    /**
     * Bounds of the group picker, so a stored group count can only come from this range.
     */
    public static final int GROUP_MIN_VALUE = 1;
    public static final int GROUP_MAX_VALUE = 10;

    /**
     * One more than the highest taskColorTag found by the loader; picker values below it are
     * refused instead of saved.
     */
    private int maxTaskGroups;
    private Application mApp;
    private AppCompatRadioButton rbCallOn;
    private AppCompatRadioButton rbCallOff;
    /**
     * Supplies gateway state through LiveData; its fields are injected in onCreate before
     * checkGatewayCallMode first uses it.
     */
    private SettingsVm vm;
    /**
     * Non-null only while a loading dialog is on screen; showProgressDialog and hideProgressDialog
     * keep that rule.
     */
    private ProgressDialog progressDialog;

    /**
     * Order matters: the layout must be set before ButterKnife.bind and any findViewById,
     * mZebraHelper must exist before setMrroPosBlock reads the printer state, and vm must be
     * injected before checkGatewayCallMode starts the gateway request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mApp = (Application) getApplication();
        mZebraHelper = new ZebraHelper(this, mApp.getSp(), this);
        ButterKnife.bind(this);

        // The view model is scoped to this activity and outlives recreation, while injection into
        // it runs again on every onCreate.
        vm = ViewModelProviders.of(this).get(SettingsVm.class);
        DaggerEventsComponent.builder().appComponent(((Application) getApplication()).getAppComponent())
                .dbModule(new DbModule())
                .build()
                .inject(vm);


        setActionBar();
        setTmsGroups();
        setDispathcherPhone();
        setCameraFrameSettings();
        setReset();
        setMrroPosBlock();
        checkGatewayCallMode();

        findViewById(R.id.urlLayout).setVisibility(View.GONE);

    }

    private void saveServerUrls(EditText urlEditText, EditText urlEditTextWebView, EditText urlEditTexRpcApi, View v) {
        String url = urlEditText.getText().toString();
        String urlWithSlash = url.endsWith("/") ? url : url + "/";
        mApp.getSp().edit()
                .remove(SharedPreferencesManager.Name.SAVED_URL.getValue())
                .putString(SharedPreferencesManager.Name.SAVED_URL.getValue(), urlWithSlash)
                .commit();

        url = urlEditTextWebView.getText().toString();
        mApp.getSp().edit()
                .remove(SharedPreferencesManager.Name.SAVED_WEB_VIEW_URL.getValue())
                .putString(SharedPreferencesManager.Name.SAVED_WEB_VIEW_URL.getValue(), url)
                .commit();

        url = urlEditTexRpcApi.getText().toString();
        mApp.getSp().edit()
                .remove(SharedPreferencesManager.Name.SAVED_RPC_API_URL.getValue())
                .putString(SharedPreferencesManager.Name.SAVED_RPC_API_URL.getValue(), url)
                .commit();

        System.exit(0);

    }

    /**
     * Registers the result observer before issuing the request, then shows a non-cancelable dialog
     * until a result is posted and setGatewaySettings redraws the call switch from preferences.
     */
    private void checkGatewayCallMode() {

        rbCallOn = (AppCompatRadioButton) findViewById(R.id.rbCallOn);
        rbCallOff = (AppCompatRadioButton) findViewById(R.id.rbCallOff);

        vm.getGatewayResult().observe(this, successResult -> {
            hideProgressDialog();
            setGatewaySettings();
        });

        showProgressDialog();
        // Asks the view model for the gateway state with true; the observer above closes the
        // dialog when the answer is posted.
        vm.getGatewayCall(true);

    }

    /**
     * Reads two flags that both default to true when absent: the global one decides whether the
     * calls block is shown at all, the local one which button starts checked. Example: global true
     * and local false shows the block with Off checked.
     */
    private void setGatewaySettings() {
        if (mApp.getSp().getBoolean("_GATEWAY_ENABLE_GLOBAL_", true)) {
            findViewById(R.id.llCalls).setVisibility(View.VISIBLE);

            if (mApp.getSp().getBoolean("_GATEWAY_ENABLE_", true))
                rbCallOn.setChecked(true);
            else
                rbCallOff.setChecked(true);

            // Turning calls on is stored locally only, while turning them off is handed to
            // vm.getGatewayCall(false) and is not written here.
            rbCallOn.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            mApp.getSp().edit().remove("_GATEWAY_ENABLE_").putBoolean("_GATEWAY_ENABLE_", true).apply();
                        }
                    }
            );

            rbCallOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            vm.getGatewayCall(false);
                        }
                    }
            );

            // On a gateway error the dialog is closed and the message is shown, or a generic one
            // when it is null or empty. On is then re-checked, which also fires the On listener
            // and stores true.
            vm.getGatewayErrorText().observe(this, errorText -> runOnUiThread(
                    () -> {
                        hideProgressDialog();
                        AlertDialog.Builder adb = new AlertDialog.Builder(this);
                        adb.setMessage(TextUtils.isEmpty(errorText) ? getString(R.string.unknown_error) : errorText)
                                .setPositiveButton(R.string.title_ok, null);
                        adb.show();
                        rbCallOn.setChecked(true);
                    }
            ));
        } else {
            findViewById(R.id.llCalls).setVisibility(View.GONE);
        }

    }


    /**
     * Mirrors CAMERA_FRAME_ENABLE, default true, into two radio buttons. The initial check happens
     * before the listeners are attached, so restoring the state writes nothing. Each button writes
     * only when it becomes checked, so the other button being unchecked causes no second write.
     */
    private void setCameraFrameSettings() {
        AppCompatRadioButton rbCameraFrameOn = (AppCompatRadioButton) findViewById(R.id.rbCameraFrameOn);
        AppCompatRadioButton rbCameraFrameOff = (AppCompatRadioButton) findViewById(R.id.rbCameraFrameOff);

        if (mApp.getSp().getBoolean("CAMERA_FRAME_ENABLE", true))
            rbCameraFrameOn.setChecked(true);
        else
            rbCameraFrameOff.setChecked(true);

        rbCameraFrameOn.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        mApp.getSp().edit().remove("CAMERA_FRAME_ENABLE").putBoolean("CAMERA_FRAME_ENABLE", true).apply();
                    }
                }
        );

        rbCameraFrameOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        mApp.getSp().edit().remove("CAMERA_FRAME_ENABLE").putBoolean("CAMERA_FRAME_ENABLE", false).apply();
                    }
                }
        );
    }

    private void hideMrroPosBlock() {
        findViewById(R.id.tvWorkWith).setVisibility(View.GONE);
        findViewById(R.id.mrro_layout).setVisibility(View.GONE);
        findViewById(R.id.tvWorkWith).setVisibility(View.GONE);
    }

    /**
     * Mode values from getSettingMrroMpos are 0, 1 and 2, and the MRRO plus MPOS button means 2 in
     * both layouts. Buttons are checked before their listeners are attached, so restoring the
     * saved mode writes nothing.
     */
    private void setMrroPosBlock() {
        int mrroPosType = mApp.getSettingMrroMpos();
        mrroSetDateTimeBtn = findViewById(R.id.ppo_set_date_time_btn);
        // Acts only when the MRRO helper reports a connection; otherwise a long toast tells the
        // user it is not connected.
        mrroSetDateTimeBtn.setOnClickListener(v -> {
            if (mApp.getMrroHelper().isMrroConnected()) {
                mApp.getMrroHelper().requestAndSetDateTime(false);
            } else {
                Toast.makeText(SettingsActivity.this, R.string.mrro_not_connected, Toast.LENGTH_LONG).show();
            }
        });

        printerSettingsLayout = findViewById(R.id.printer_settings_layout);
        printerConnectionBtn = findViewById(R.id.printer_connection_btn);
        mMacAddressValue = findViewById(R.id.printer_mac_value);
        checkPrinterSettingsVisibility();
        checkPrinterMacAddress();
        // Both reset views and mrroSetDateTimeBtn must be found before
        // checkResetButtonsVisibility, which dereferences all three.
        mposReset = findViewById(R.id.mpos_reset);
        mrroReset = findViewById(R.id.mrro_reset);
        checkResetButtonsVisibility();
        RadioButton withMrroMposButton = findViewById(R.id.with_mrro_and_mpos);
        RadioButton withMrroButton = findViewById(R.id.with_mrro);
        RadioButton withoutMrroButton = findViewById(R.id.without_mrro);
        withMrroMposButton.setChecked(mrroPosType == 2);

        // In NovaPay mode only two choices remain: the MRRO-only button is hidden and the
        // 'without' button stores 1 instead of 0. Example: saved mode 1 checks the 'without'
        // button here but the MRRO-only button in the other layout.
        if (mApp.getUser_2() != null && mApp.getUser_2().isNovaPayMode()) {
            withMrroButton.setVisibility(View.GONE);
            withoutMrroButton.setChecked(mrroPosType == 1);
            withoutMrroButton.setText("Без МПОС");
            withMrroMposButton.setText("З МПОС");

            withoutMrroButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    mApp.setMrroMposType(1);
                    checkResetButtonsVisibility();
                }
            });
        } else {
            withoutMrroButton.setChecked(mrroPosType == 0);
            withMrroButton.setChecked(mrroPosType == 1);

            withoutMrroButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    mApp.setMrroMposType(0);
                    checkResetButtonsVisibility();
                }
            });
        }

        // Attached in both layouts, but in NovaPay mode this button is hidden, so only the other
        // two listeners can fire.
        withMrroButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mApp.setMrroMposType(1);
                checkResetButtonsVisibility();
            }
        });


        withMrroMposButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mApp.setMrroMposType(2);
                checkResetButtonsVisibility();
            }
        });
    }

    @Override
    public void onRegisterPrinter(Application application) {
    }

    /**
     * Listener callback after a printer is chosen; refreshes the MAC label and button caption from
     * the saved printer.
     */
    @Override
    public void onPrinterSelecting() {
        checkPrinterMacAddress();
    }

    /**
     * Shows a fixed printer error message; the OK button only closes it.
     */
    @Override
    public void onZebraError() {
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.error_zebra_printer)
                .setPositiveButton(R.string.title_ok, null);
        adb.show();
    }

    /**
     * One button toggles: with a saved printer it disconnects and refreshes the labels at once;
     * without one it starts discovery and leaves the labels untouched.
     */
    @OnClick(R.id.printer_connection_btn)
    void onPrinterConnectionClick() {
        if (mZebraHelper.isPrinterSaved()) {
            mZebraHelper.disconnect();
            checkPrinterMacAddress();
        } else {
            mZebraHelper.startDiscovery();
        }
    }

    @OnClick(R.id.set_settings_btn)
    void onSetSettingsClick() {
        mZebraHelper.initialSettings();
    }

    @OnClick(R.id.calibrate_btn)
    void onCalibrateClick() {
        mZebraHelper.calibrate();
    }

    /**
     * The printer block is shown only when EW creation is enabled in the app.
     */
    private void checkPrinterSettingsVisibility() {
        printerSettingsLayout.setVisibility(mApp.isEwCreateEnable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Caption and MAC label both follow isPrinterSaved, so they always agree: saved shows the MAC
     * and 'disconnect', unsaved shows the no-connection text and 'connect'.
     */
    private void checkPrinterMacAddress() {
        final boolean printerSaved = mZebraHelper.isPrinterSaved();
        mMacAddressValue.setText(printerSaved ? mZebraHelper.getPrinterMacAddress() : getString(R.string.no_connect));
        printerConnectionBtn.setText(printerSaved ? R.string.printer_disconnect : R.string.printer_connect);
    }

    /**
     * Visibility by mode: 0 hides all three controls, 1 shows MRRO reset and date/time, 2 shows
     * all three. Any other value shows only the MRRO reset.
     */
    private void checkResetButtonsVisibility() {
        final int mrroPosType = mApp.getSettingMrroMpos();
        mrroReset.setVisibility(mrroPosType == 0 ? View.GONE : View.VISIBLE);
        mposReset.setVisibility(mrroPosType == 2 ? View.VISIBLE : View.GONE);
        mrroSetDateTimeBtn.setVisibility(mrroPosType == 1 ? View.VISIBLE : mrroPosType == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns off the MPOS helper's Bluetooth and drops its saved data; the mode setting itself
     * stays unchanged.
     */
    @OnClick(R.id.mpos_reset)
    void onMposResetClick() {
        mApp.getMposHelper().disableBluetooth();
        mApp.getMposHelper().removeAllSavedInfo();
    }

    /**
     * Disconnects the MRRO helper and drops its saved data, again leaving the chosen mode as it
     * is.
     */
    @OnClick(R.id.mrro_reset)
    void onMrroResetClick() {
        mApp.getMrroHelper().disconnect();
        mApp.getMrroHelper().removeAllSavedInfo();
    }


    /**
     * The table wipe runs only after the user confirms. Any exception from the repository is
     * logged and swallowed, so the dialog closes without crashing the screen.
     */
    private void setReset() {
        findViewById(R.id.btn_delete_db_tables).setOnClickListener((view -> new AlertDialog.Builder(SettingsActivity.this)
                .setPositiveButton(R.string.title_ok, (dialogInterface, i) -> {

                    try {
                        final DataBaseRepository repository = new DataBaseRepository(SettingsActivity.this);
                        repository.removeTables();
                    } catch (Exception ex) {
                        Log.e(TAG, "onClick: ", ex);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setMessage(R.string.msg_reset_attention)
                .show()));
    }


    /**
     * Wires three identical phone fields, each tied to its own preference key. Text is saved only
     * while the field has focus, so setText during setup or clearing never writes. It is also
     * saved only at 10 or more characters, so shorter edits keep the last stored number. Example:
     * nine typed digits save nothing, and the tenth saves the whole string.
     */
    private void setDispathcherPhone() {

        //phone 1
        mPhone = (CompoundEditText) findViewById(R.id.ct_phone);
        mPhone.setText(SharedPreferencesManager.getStringValue(SharedPreferencesManager.Name.SETTINGS_DISPATCHER_PHONE));
        mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhone.removeTextWatcher();
        mPhone.setFocusableEditText(true);

        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mPhone.hasFocus()) {
                    String phone = mPhone.getText().toString();
                    if (phone.length() >= 10) {
                        SharedPreferencesManager.setStringValue(SharedPreferencesManager.Name.SETTINGS_DISPATCHER_PHONE, phone);
                    }
                }
            }
        });

        // Clearing deletes the stored key rather than saving an empty string; the empty text would
        // be under the 10-character limit anyway.
        mPhone.setOnClearListener(() -> {
            mPhone.setText("");
            SharedPreferencesManager.remove(SharedPreferencesManager.Name.SETTINGS_DISPATCHER_PHONE);
        });


        //phone 2
        mPhone2 = (CompoundEditText) findViewById(R.id.ct_phone_2);
        mPhone2.setText(SharedPreferencesManager.getStringValue(SharedPreferencesManager.Name.SETTINGS_DISPATCHER_PHONE_2));
        mPhone2.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhone2.removeTextWatcher();
        mPhone2.setFocusableEditText(true);

        mPhone2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mPhone2.hasFocus()) {
                    String phone = mPhone2.getText().toString();
                    if (phone.length() >= 10) {
                        SharedPreferencesManager.setStringValue(SharedPreferencesManager.Name.SETTINGS_DISPATCHER_PHONE_2, phone);
                    }
                }
            }
        });

        mPhone2.setOnClearListener(() -> {
            mPhone2.setText("");
            SharedPreferencesManager.remove(SharedPreferencesManager.Name.SETTINGS_DISPATCHER_PHONE_2);
        });


        //phone 3
        mPhone3 = (CompoundEditText) findViewById(R.id.ct_phone_3);
        mPhone3.setText(SharedPreferencesManager.getStringValue(SharedPreferencesManager.Name.SETTINGS_DISPATCHER_PHONE_3));
        mPhone3.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhone3.removeTextWatcher();
        mPhone3.setFocusableEditText(true);

        mPhone3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mPhone3.hasFocus()) {
                    String phone = mPhone3.getText().toString();
                    if (phone.length() >= 10) {
                        SharedPreferencesManager.setStringValue(SharedPreferencesManager.Name.SETTINGS_DISPATCHER_PHONE_3, phone);
                    }
                }
            }
        });

        mPhone3.setOnClearListener(() -> {
            mPhone3.setText("");
            SharedPreferencesManager.remove(SharedPreferencesManager.Name.SETTINGS_DISPATCHER_PHONE_3);
        });
    }

    /**
     * The picker stays disabled until onLoadFinished enables it, so no change can be checked
     * against a maxTaskGroups that has not been loaded yet.
     */
    private void setTmsGroups() {
        int value = SharedPreferencesManager.getIntValue(SharedPreferencesManager.Name.TMS_NUMBER_GROUPS);
        if (value == 0) { // first time setting. default value is 6
            value = 6;
            SharedPreferencesManager.setIntValue(SharedPreferencesManager.Name.TMS_NUMBER_GROUPS,
                    6);
        }
        npGroupQuantity = (NumberPicker) findViewById(R.id.np_group_quantity);
        npGroupQuantity.setEnabled(false);
        npGroupQuantity.setMinValue(GROUP_MIN_VALUE);
        npGroupQuantity.setMaxValue(GROUP_MAX_VALUE);
        npGroupQuantity.setOnValueChangedListener((numberPicker, i, i1) -> {
            // Example: highest tag 3 gives maxTaskGroups 4, so scrolling to 3 shows the toast and
            // leaves the stored count unchanged, while 4 or more is saved.
            if (i1 < maxTaskGroups) {
                // fewer groups than already used by tasks is not allowed
                AwisToast.makeText(this,getString(R.string.error_cannot_decrease_number_groups),Toast.LENGTH_SHORT).
                        show();
            } else {
                SharedPreferencesManager.setIntValue(SharedPreferencesManager.Name.TMS_NUMBER_GROUPS, i1);
            }
        });
        npGroupQuantity.setValue(value);
        // Starts the task query whose result sets maxTaskGroups and enables the picker.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }


    private void setPhotosSettings() {
    }


    /**
     * The toolbar's back icon finishes the activity directly; the title is set only when an action
     * bar exists.
     */
    private void setActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(view -> finish());
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.settings_title));
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Home goes through onBackPressed, and the item is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sorting by taskColorTag in descending order puts the highest tag in the first row, which is
     * the only row onLoadFinished reads.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, AddressContract.TaskTable.CONTENT_URI,
                null, // all fields
                null,  // all rows
                null,
                "taskColorTag DESC");
    }

    /**
     * Reads the first row only; the picker is enabled whether or not any task exists.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ID) {
            // On an empty table maxTaskGroups stays 0, so any value may be chosen.
            if (data.moveToFirst()) {
                final int taskGroupIndex = data.getColumnIndex("taskColorTag");
                maxTaskGroups = data.getInt(taskGroupIndex) + 1;
            }
            npGroupQuantity.setEnabled(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // do nothing for now
    }

    /**
     * Creates a dialog only when none is showing, so repeated calls never stack dialogs.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Clearing the field after dismiss lets the next showProgressDialog build a new dialog; with
     * no dialog showing this does nothing.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
