/*
 * Collects one code, either typed or read by the camera, and returns it to the caller as an
 * activity result. A static starter launches the screen with a hint title and a request code, and
 * can add a result code that is echoed back. Text reaches onDone from the Done key, a line break
 * in the field, or the exit button. onDone returns the trimmed text with RESULT_OK and finishes.
 * On devices whose manufacturer name contains zebra, the camera stays off until the user asks for
 * it; elsewhere it starts at once.
 */
package np.ua.awis_mobile.mvp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.vision.barcode.Barcode;
import com.notbytes.barcode_reader.BarcodeReaderFragment;

import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.util.ViewUtils;

public class SimpleScanActivity extends AppCompatActivity implements BarcodeReaderFragment.BarcodeReaderListener {

    /**
     * Extra keys: ARG_RESULT carries the scanned text back, and ARG_RESULT_CODE goes in with the
     * request and comes back unchanged.
     */
    public static final String ARG_RESULT = "ARG_RESULT";
    public static final String ARG_RESULT_CODE = "ARG_RESULT_CODE";
    private static final String ARG_TITLE = "ARG_TITLE";

    /**
     * Request codes for callers; of these, only EW_ID and MRRO_SEARCH are used by the starters in
     * this class.
     */
    public static final int RC_RFT = 13;
    public static final int MRRO_SEARCH = 12;
    public static final int UPDATE = 14;
    public static final int LOYALTY_CARD = 15;
    public static final int LOYALTY_CARD_CONTRAGENT = 16;
    public static final int EW_ID = 17;
    public static final int RC_RFT_FROM_ID = 1;
    public static final int RC_RFT_ADD_ID = 2;
    public static final int RC_RFT_ADD_SCAN_SHEET = 3;

    @BindView(R.id.scanner_container)
    FrameLayout mScannerContainer;
    @BindView(R.id.et_input)
    EditText mEt;
    @BindView(R.id.btnEnableScanner)
    View btnEnableScanner;

    private int mResultCode;

    public static void startActivityForResultFromFragment(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), SimpleScanActivity.class);
        intent.putExtra(ARG_TITLE, "ШК");
        fragment.startActivityForResult(intent, EW_ID);
    }

    /**
     * This activity only reads resultCode back and returns it with the result.
     */
    public static void startActivityForResult(Activity activity, String title, int requestCode, int resultCode) {
        Intent intent = new Intent(activity, SimpleScanActivity.class);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_RESULT_CODE, resultCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResultMrro(Activity activity, String title) {
        Intent intent = new Intent(activity, SimpleScanActivity.class);
        intent.putExtra(ARG_TITLE, title);
        activity.startActivityForResult(intent, MRRO_SEARCH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_scan);
        ButterKnife.bind(this);
        // Defaults to -1 when the starter supplies no result code, as with the fragment and MRRO
        // starters.
        mResultCode = getIntent().getIntExtra(ARG_RESULT_CODE, -1);
        String title = getIntent().getStringExtra(ARG_TITLE);
        mEt.setHint(title);
        mEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onDone();
            }
            // Returning false keeps the default IME handling after onDone has run.
            return false;
        });
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = mEt.getText().toString();
                // A line break anywhere in the text ends entry. For example, 4820 followed by a
                // line break returns 4820, because onDone trims it.
                if (value.contains("\n")) {
                    onDone();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Zebra devices start with a multi-line field and a button that turns the camera on.
        // Elsewhere the field is single-line with a Done action, and the camera fragment is added
        // immediately.
        if (isZebra()) {
            setEtMode(true);
            btnEnableScanner.setVisibility(View.VISIBLE);
            btnEnableScanner.setOnClickListener(v -> {
                btnEnableScanner.setVisibility(View.GONE);
                if (mScannerContainer != null) {
                    setEtMode(false);
                    btnEnableScanner.setVisibility(View.GONE);
                    addScannerFragment(mScannerContainer);
                }
            });
        } else {
            setEtMode(false);
            if (mScannerContainer != null) {
                btnEnableScanner.setVisibility(View.GONE);
                addScannerFragment(mScannerContainer);
            }
        }
    }

    /**
     * true allows multi-line input with no enter action, so a line break stays in the text for the
     * TextWatcher. false gives one line with a Done key, which the editor listener handles.
     */
    private void setEtMode(boolean singleLine) {
        if (singleLine) {
            mEt.setSingleLine(false);
            mEt.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            mEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            mEt.setSingleLine(true);
            mEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mEt.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    private void addScannerFragment(View v) {
        // The fragment reports to this activity's onScanned; replace keeps at most one reader in
        // the container.
        BarcodeReaderFragment fragment = BarcodeReaderFragment.newInstance(true, false);
        fragment.setListener(this);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(v.getId(), fragment, BarcodeReaderFragment.class.getSimpleName())
                .commit();
    }

    @OnClick(R.id.btn_exit)
    void onExitClick() {
        onDone();
    }

    @OnClick(R.id.btn_clear)
    void onClearClick() {
        mEt.setText("");
    }

    private void onDone() {
        // Empty or whitespace-only input finishes without setResult, so the caller receives
        // RESULT_CANCELED with no data.
        String value = mEt.getText().toString().trim();
        if (!TextUtils.isEmpty(value)) {
            Intent intent = new Intent();
            intent.putExtra(ARG_RESULT, value);
            intent.putExtra(ARG_RESULT_CODE, mResultCode);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScanned(Barcode barcode) {
        // A barcode that arrives while the activity is closing is ignored. Otherwise the value
        // fills the field with the cursor at the end and the keyboard shown, and the user confirms
        // it.
        if (!isDestroyed() && !isFinishing()) {
            String value = barcode.rawValue;
            if (!TextUtils.isEmpty(value)) {
                mEt.setText(value);
                mEt.setSelection(value.length());
                ViewUtils.showKeyBoard(this);
            }
        }
    }

    @Override
    public void onScannedMultiple(List<Barcode> list) {

    }

    @Override
    public void onScanError(String s) {

    }

    @Override
    public void onCameraPermissionDenied() {

    }

    private boolean isZebra() {
        String manufacturer = android.os.Build.MANUFACTURER;
        // Case-insensitive substring match on Build.MANUFACTURER; an empty name counts as not
        // Zebra.
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("zebra");
    }
}
