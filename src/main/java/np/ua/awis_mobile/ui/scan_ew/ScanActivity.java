/*
 * Base screen for entering a number by camera scan or by hand, optionally followed by a sum, with
 * the decisions left to a presenter that also implements ScanPresenterInteraction. onCreate passes
 * the search mode from the intent to the presenter before calling onViewCreate. onViewCreate calls
 * back into setToolsMenu, which fills a non-swipeable pager with one input page or two (number,
 * then sum). Typed numbers and scanned barcodes both go to presenter.numberEntered. The presenter
 * then moves the pager with switchToEnterSum or switchToEnterNumberEw, or ends the screen through
 * finishActivityAndSendResult, which returns the value under BUNDLE_SENT_OBJECT with RESULT_OK.
 */
package np.ua.awis_mobile.ui.scan_ew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.vision.barcode.Barcode;
import com.notbytes.barcode_reader.BarcodeReaderFragment;

import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.ui.base.BaseViewStateMvpActivity;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;
import np.ua.awis_mobile.util.NonSwipeableViewPager;

public abstract class ScanActivity<V extends ScanView, P extends BaseMvpPresenter<V> & ScanPresenterInteraction> extends BaseViewStateMvpActivity<V, P>
        implements ScanView, ToolFragment.OnFragmentInteraction, BarcodeReaderFragment.BarcodeReaderListener {

    protected EventsComponent injector;
    public final static int NEED_RETURN_EW = 0;
    public final static int NEED_RETURN_JUST_NUMBER = 1;
    public final static int NEED_RETURN_COLLECTION_NUMBERS_AND_SUMS = 2;
    public final static int NEED_RETURN_ITEM_NUMBER_AND_SUM = 3;
    public final static int NEED_RETURN_ITEM_NUMBER_MRRO = 4;

    public final static String REQUEST_CODE = "REQUEST_CODE";
    public final static String BUNDLE_TASK = "bundle_task";
    public final static String BUNDLE_SEARCH_MODE = "BUNDLE_SEARCH_MODE";
    public static final int SEARCH_MODE_LOYALTY_CARD = 10;
    @BindView(R.id.vp_input_fields)
    NonSwipeableViewPager mVpInputFields;
    public static final String BUNDLE_SENT_OBJECT = "BUNDLE_SENT_OBJECT";
    public static final String BUNDLE_SENT_SUM = "BUNDLE_SENT_SUM";
    public static final String BUNDLE_SEARCH_EW = "BUNDLE_SEARCH_EW";

    @BindView(R.id.btnEnableScanner)
    View btnEnableScanner;
    protected boolean mIsSearchEwMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras fall back to defaults when absent, false and 0; mode 0 is the one in which
        // ScanPresenter allows the sum and server lookup paths.
        mIsSearchEwMode = getIntent().getBooleanExtra(BUNDLE_SEARCH_EW, false);
        int searchMode = getIntent().getIntExtra(BUNDLE_SEARCH_MODE, 0);
        ((ScanPresenter) getPresenter()).setSearchMode(searchMode);

        setContentView(R.layout.activity_scan_wit_cost);
        ButterKnife.bind(this);
        ViewGroup containerFrame = (ViewGroup) findViewById(R.id.content_frame);
        // Must come after ButterKnife.bind, because setToolsMenu needs mVpInputFields bound, and
        // after setSearchMode, because the page count depends on the mode.
        presenter.onViewCreate();
        // In search mode the camera scanner starts only after the user taps btnEnableScanner,
        // which then hides; otherwise it is placed in content_frame right away.
        if (mIsSearchEwMode) {
            btnEnableScanner.setVisibility(View.VISIBLE);
            btnEnableScanner.setOnClickListener(view -> {
                btnEnableScanner.setVisibility(View.GONE);
                if (containerFrame != null) {
                    addScannerFragment(containerFrame);
                }
            });
        } else {
            if (containerFrame != null) {
                addScannerFragment(containerFrame);
            }
        }
    }

    private void addScannerFragment(View container) {
        // The fragment's listener is this activity, so each barcode it reads arrives in onScanned;
        // replace swaps out whatever the container held before.
        BarcodeReaderFragment barcodeReaderFragment = BarcodeReaderFragment.newInstance(true, false);
        barcodeReaderFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(container.getId(), barcodeReaderFragment, "BarcodeReaderFragment").commit();
    }

    public NonSwipeableViewPager getVpInputFields() {
        return mVpInputFields;
    }

    public void setToolsMenu(boolean isNeedEnterSum) {
        FragmentPagerAdapter fragmentPagerAdapter = getFragmentPagerAdapter(isNeedEnterSum);
        mVpInputFields.setAdapter(fragmentPagerAdapter);
    }

    /**
     * Page 0 is number entry and page 1 is sum entry; without a sum only page 0 exists, built for
     * search when mIsSearchEwMode is set. Fragments are created once per adapter, and getItem
     * returns those stored instances.
     */
    private FragmentPagerAdapter getFragmentPagerAdapter(boolean isNeedEnterSum) {
        if (isNeedEnterSum) {
            return new FragmentPagerAdapter(getSupportFragmentManager()) {
                private final Fragment[] mFragments = new Fragment[]{
                        ToolFragment.newInstance(0, ((ScanPresenter) getPresenter()).getSearchMode()),
                        ToolFragment.newInstance(1, ((ScanPresenter) getPresenter()).getSearchMode())
                };

                @Override
                public Fragment getItem(int position) {
                    return mFragments[position];
                }

                @Override
                public int getCount() {
                    return mFragments.length;
                }
            };
        } else {
            return new FragmentPagerAdapter(getSupportFragmentManager()) {
                private final Fragment[] mFragments = new Fragment[]{
                        mIsSearchEwMode ?
                                ToolFragment.newInstanceForSearchEw(0, ((ScanPresenter) getPresenter()).getSearchMode()) :
                                ToolFragment.newInstance(0, ((ScanPresenter) getPresenter()).getSearchMode()),
                };

                @Override
                public Fragment getItem(int position) {
                    return mFragments[position];
                }

                @Override
                public int getCount() {
                    return mFragments.length;
                }
            };
        }
    }

    @Override
    public void onClickBack() {
        switchToEnterNumberEw();
    }

    @Override
    public void onNumberEntered(String number) {
        presenter.numberEntered(number);
    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScannedMultiple(List<Barcode> list) {

    }

    @Override
    public void onScanError(String errorMessage) {

    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window gives the same token, so the pager serves for whichever input
        // page has focus.
        imm.hideSoftInputFromWindow(mVpInputFields.getWindowToken(), 0);
    }

    /**
     * Only valid with the two-page adapter, since it reads page 1; clearing it keeps a sum typed
     * for an earlier number from carrying over.
     */
    public void switchToEnterSum() {
        mVpInputFields.setCurrentItem(1);
        ((ToolFragment) ((FragmentPagerAdapter) mVpInputFields.getAdapter()).getItem(1)).clearFields();
    }

    /**
     * Returns to page 0 and clears it, ready for the next number.
     */
    public void switchToEnterNumberEw() {
        mVpInputFields.setCurrentItem(0);
        ((ToolFragment) ((FragmentPagerAdapter) mVpInputFields.getAdapter()).getItem(0)).clearFields();
    }

    @Override
    public void onClickDone(String strSum) {
        // An empty field counts as 0, so done without a sum records 0. Text such as 12.5 becomes
        // 12.5f, and text that is not a number makes Float.valueOf throw NumberFormatException.
        float floatSum = strSum.isEmpty() ? 0f : Float.valueOf(strSum);
        presenter.initDone(floatSum);
        // Runs after the presenter has stored the sum, so subclasses see the updated map.
        OnDoneClick();
    }

    protected abstract void OnDoneClick();

    @Override
    public void onClickExit() {
        presenter.initExit();
    }

    @Override
    public void onScanned(Barcode barcode) {
        // A scanned code takes the same path as a typed number, including trimming and the length
        // check.
        presenter.numberEntered(barcode.rawValue);
    }

    @Override
    public void onCameraPermissionDenied() {

    }

    /**
     * Both overloads use the same key, so the caller reads the result from BUNDLE_SENT_OBJECT
     * either way and must know which type was sent.
     */
    public <T extends Parcelable> void finishActivityAndSendResult(T result) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(BUNDLE_SENT_OBJECT, result);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void finishActivityAndSendResult(String result) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(BUNDLE_SENT_OBJECT, result);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
