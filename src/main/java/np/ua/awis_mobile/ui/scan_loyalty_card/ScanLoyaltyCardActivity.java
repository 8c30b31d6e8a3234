/*
 * Loyalty-card scanning screen built on the shared ScanActivity. It creates the Dagger component,
 * builds a presenter that gets resources and then injection, and starts with a form view state.
 * When the presenter finds a valid card, the activity returns the holder's name, phone and
 * identification to its caller as RESULT_OK extras and finishes. Presenter messages appear in an
 * alert dialog posted to the UI thread.
 */
package np.ua.awis_mobile.ui.scan_loyalty_card;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.ui.scan_ew.ScanActivity;
import np.ua.awis_mobile.ui.viewstate.CommonViewStateRestoreAble;

public class ScanLoyaltyCardActivity extends ScanActivity<ScanLoyaltyCardView, ScanLoyaltyCardPresenter> implements ScanLoyaltyCardView {
    public static final int NEED_LOAYLTY_CARD_DATA=3;
    public static final String BUNDLE_CONTACT_PERSON="bundle_person";
    public static final String BUNDLE_PHONE="bundle_phone";
    public static final String BUNDLE_IDENTIFICATION="bundle_identification";

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        injector = DaggerEventsComponent.builder()
                .appComponent(appComponent)
                .build();
    }

    @Override
    public ScanLoyaltyCardPresenter createPresenter() {
        // Resources are handed over before injection and before any lookup runs, because every
        // error path in the presenter reads its strings from mRes.
        ScanLoyaltyCardPresenter presenter = new ScanLoyaltyCardPresenter();
        presenter.setRes(getResources());
        injector.inject(presenter);
        return presenter;
    }

    @Override
    public ViewState<ScanLoyaltyCardView> createViewState() {
        return new CommonViewStateRestoreAble<>();
    }

    @Override
    public void onNewViewStateInstance() {
        ((CommonViewStateRestoreAble) viewState).setShowForm();
    }

    @Override
    protected void OnDoneClick() {

    }

    @Override
    public void finishActivityAndSendResult(String person) {

    }

    @Override
    public void finishActivityAndSendResult(String person, String phone, String identification) {
        // The caller reads the three values back with the BUNDLE_* keys declared above.
        Intent intent=new Intent();
        intent.putExtra(BUNDLE_CONTACT_PERSON,person);
        intent.putExtra(BUNDLE_PHONE,phone);
        intent.putExtra(BUNDLE_IDENTIFICATION,identification);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    public void showMessageDialog(String message) {
        // The dialog is posted with runOnUiThread, so it is built on the UI thread even when this
        // method is called from another thread.
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setPositiveButton(R.string.title_ok, null);
            builder.show();
        });
    }
}
