/*
 * Runs a step-by-step form that collects sender, recipient, cargo places, payment and extra
 * services, then asks the presenter to create the waybill. The toolbar action validates the
 * visible page through checkNextStep and either shows a toast or moves on. Pages are revealed one
 * at a time by growing the adapter's count, so a step becomes reachable only after the one before
 * it passes. Address creation, service loading and waybill creation each show a non-cancelable
 * progress dialog. Each resumes in the presenter's success or failure callback, which dismisses
 * the dialog and either appends a page or moves to one that already exists.
 */
package np.ua.awis_mobile.mvp.ew_create;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.hannesdorfmann.mosby.mvp.MvpActivity;

import java.util.List;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.mvp.ew_create.fragments.EwCreatePaymentFragment;
import np.ua.awis_mobile.mvp.ew_create.fragments.EwCreateSenderRecipientFragment;
import np.ua.awis_mobile.mvp.ew_create.fragments.EwCreateServicesFragment;
import np.ua.awis_mobile.network.model.create_ew.AvailableServices;
import np.ua.awis_mobile.network.model.create_ew.SenderInfo;
import np.ua.awis_mobile.network.model.create_ew.create_request.DescriptionPlace;
import np.ua.awis_mobile.storage.model.RfTExpressWaybill;
import np.ua.awis_mobile.ui.dialog.LightProgressDialog;
import np.ua.awis_mobile.util.ViewUtils;

public class EwCreateActivity extends MvpActivity<EwCreateView, EwCreatePresenter> implements EwCreateView {

    /**
     * Intent extra keys read in onCreate; callers must store their values under exactly these
     * keys.
     */
    private static final String CREATION_MODE = "CREATION_MODE";
    private static final String DOCUMENT_NUMBER = "DOCUMENT_NUMBER";
    private static final String SENDER_INFO = "SENDER_INFO";
    private static final String RECIPIENT_DATA = "RECIPIENT_DATA";
    public static final int UPDATE_CODE = 59;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private EwCreatePagerAdapter mAdapter;
    private LightProgressDialog mProgressDialog;

    /**
     * The mode arrives through the intent and is handed unchanged to the presenter; nothing in
     * this class branches on it.
     */
    enum CreationMode {
        FULL_EMPTY,
        SENDER_INFO,
        EW_INFO
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ew);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        // The back arrow closes the screen without setting a result, so anything entered is
        // dropped.
        toolbar.setNavigationOnClickListener(v -> finish());

        toolbar.inflateMenu(R.menu.menu_create_ew);

        // The single toolbar action hides the keyboard and then validates the current page; the
        // listener reports the click as not consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();

            if (id == R.id.menu_create_ew) {
                ViewUtils.hideKeyboardFromActivity(this);
                checkNextStep();
            }

            return false;
        });

        // getSerializableExtra and getStringExtra return null when an extra is absent, so the
        // presenter can receive a null mode or number.
        CreationMode creationMode = (CreationMode) getIntent().getSerializableExtra(CREATION_MODE);
        String documentNumber = getIntent().getStringExtra(DOCUMENT_NUMBER);
        getPresenter().setDocumentNumberAndMode(documentNumber, creationMode);

        SenderInfo senderInfo = (SenderInfo) getIntent().getSerializableExtra(SENDER_INFO);
        // Sender info is optional; when it is present, the sender page is skipped as described at
        // startedPage below.
        if (senderInfo != null) getPresenter().setSenderInfo(senderInfo);

        RfTExpressWaybill rfTExpressWaybill = (RfTExpressWaybill) getIntent().getSerializableExtra(RECIPIENT_DATA);
        // Recipient data is forwarded even when the extra is missing, in which case it is null.
        getPresenter().setRecipientData(rfTExpressWaybill);

        ((TextView) findViewById(R.id.toolbar_subtitle)).setVisibility(View.GONE);


        // With sender info, startedPage is 1, the adapter is built with needSkipSender true and so
        // starts with two pages, and the pager opens on the recipient page.
        int startedPage = 0;
        if (senderInfo != null)
            startedPage = 1;

        mViewPager = findViewById(R.id.view_pager);
        // The keyboard is hidden on every page change, including the programmatic ones made by
        // addNewPage and goToNextPage.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                ViewUtils.hideKeyboardFromActivity(EwCreateActivity.this);
            }
        });
        mAdapter = new EwCreatePagerAdapter(getSupportFragmentManager(), getResources(), startedPage != 0);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(startedPage);

        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);

        // Tabs are disabled so a step can't be reached by tapping its tab, only through the
        // validated toolbar action; addNewPage repeats this because the tab views are rebuilt.
        for (View touchable : mTabLayout.getTouchables()) {
            touchable.setEnabled(false);
        }
    }

    /**
     * The page index maps to adapter positions 0 to 4; any other index does nothing.
     */
    private void checkNextStep() {
        switch (mViewPager.getCurrentItem()) {
            case 0:
                checkSenderRecipient(true);
                break;

            case 1:
                checkSenderRecipient(false);
                break;

            case 2:
                checkDescription();
                break;

            case 3:
                checkPayment();
                break;

            case 4:
                checkCreateEw();
                break;
        }
    }

    private void checkSenderRecipient(boolean isSender) {
        // On page 0, when the presenter reports an existing sender, field checks are skipped: page
        // 1 is appended if only one page is revealed, otherwise the pager moves to it.
        if (mViewPager.getCurrentItem() == 0 && getPresenter().isCreateWithExistSender()) {
            if (mAdapter.getCount() == 1)
                addNewPage();
            else
                goToNextPage();
        } else {
            EwCreateSenderRecipientFragment fragment =
                    isSender ?
                            mAdapter.getEwCreateSenderFragment()
                            :
                            mAdapter.getEwCreateRecipientFragment();

            String name = fragment.getName();
            String surname = fragment.getSurname();
            String middleName = fragment.getMiddleName();
            // Each flag asks the presenter about the chosen side; an address counts as empty while
            // no address type has been picked.
            boolean counterPartyEmpty =
                    isSender ?
                            getPresenter().isSenderCounterPartyEmpty()
                            :
                            getPresenter().isRecipientCounterPartyEmpty();
            boolean settlementEmpty =
                    isSender ?
                            getPresenter().isSenderSettlementEmpty()
                            :
                            getPresenter().isRecipientSettlementEmpty();
            boolean addressEmpty =
                    isSender ?
                            getPresenter().getSenderAddressType() == null
                            :
                            getPresenter().getRecipientAddressType() == null;

            // Checks run in a fixed order and only the first failure shows a toast: counterparty,
            // all three name parts, settlement, address type, then address details.
            if (counterPartyEmpty)
                Toast.makeText(this, R.string.ewc_empty_counter_party, Toast.LENGTH_LONG).show();
            else if (TextUtils.isEmpty(name)
                    || TextUtils.isEmpty(surname)
                    || TextUtils.isEmpty(middleName))
                Toast.makeText(this, R.string.ewc_empty_fio, Toast.LENGTH_LONG).show();
            else if (settlementEmpty)
                Toast.makeText(this, R.string.ewc_empty_settlement, Toast.LENGTH_LONG).show();
            else if (addressEmpty)
                Toast.makeText(this, R.string.ewc_empty_address, Toast.LENGTH_LONG).show();
            else if ((
                    isSender ?
                            getPresenter().getSenderAddressType()
                            :
                            getPresenter().getRecipientAddressType()) == EwCreatePresenter.AddressType.Address) {
                // For the street-address type, a settlement with streets needs a street and a
                // building, while one without streets needs a note; passing leads to the
                // asynchronous createAddress call.
                if (fragment.getSettlement().isStreetsAvailable()) {
                    if (fragment.getSettlement() == null
                            || fragment.getSettlementStreet() == null
                            || TextUtils.isEmpty(fragment.getBuilding()))
                        Toast.makeText(this, R.string.ewc_empty_address, Toast.LENGTH_LONG).show();
                    else
                        createAddress(isSender);
                } else {
                    if (TextUtils.isEmpty(fragment.getNote())) {
                        Toast.makeText(this, R.string.ewc_empty_address, Toast.LENGTH_LONG).show();
                    } else {
                        createAddress(isSender);
                    }
                }
            } else {
                // For other address types, an empty recipient address from the presenter shows the
                // address toast; otherwise the flow continues without a server call.
                if (getPresenter().isRecipientAddressEmpty()) {
                    if (getPresenter().isRecipientAddressEmpty())
                        Toast.makeText(this, R.string.ewc_empty_address, Toast.LENGTH_LONG).show();
                    else createAddress(isSender);
                } else {
                    // The name is built as surname, name, middle name; for example "Doe", "Jane"
                    // and "Q" give "Doe Jane Q".
                    getPresenter().setRecipientName(String.format("%1$s %2$s %3$s", surname, name, middleName));
                    getPresenter().setServicesRecipientInfo();

                    // A count of 2 means this page is the last one revealed, so the description
                    // page is appended; otherwise it already exists and the pager just moves on.
                    if (mAdapter.getCount() == 2)
                        addNewPage();
                    else
                        goToNextPage();
                }
            }
        }
    }

    /**
     * Requires a cargo type and at least one place, then checks places in list order and stops at
     * the first invalid one.
     */
    private void checkDescription() {
        List<DescriptionPlace> descriptionPlaceList = mAdapter.getEwCreateDescriptionFragment().getDescriptionPlaceList();

        if (TextUtils.isEmpty(getPresenter().getCargoType()))
            Toast.makeText(this, R.string.ewc_empty_cargo_type, Toast.LENGTH_LONG).show();
        else if (descriptionPlaceList.size() == 0)
            Toast.makeText(this, R.string.ewc_empty_places_count, Toast.LENGTH_LONG).show();
        else {
            boolean isExit = false;
            for (DescriptionPlace placesDescription : descriptionPlaceList) {
                double weightReal = placesDescription.getWeightReal();
                double weightVolumetric = placesDescription.getWeightVolumetric();
                double describedCost = placesDescription.getDescribedCost();
                double width = placesDescription.getWidth();
                double height = placesDescription.getHeight();
                double length = placesDescription.getLength();
                String packageDescription = placesDescription.getPackageDescription();

                // Per place: real weight above 0; volumetric weight and all three dimensions above
                // 0; declared cost strictly between 0 and 1,000,000 (999999.99 passes, 1000000
                // fails); a non-empty package description.
                if (weightReal <= 0) {
                    isExit = true;
                    Toast.makeText(this, R.string.ewc_empty_weight_real, Toast.LENGTH_LONG).show();
                } else if (weightVolumetric <= 0 || width <= 0 || height <= 0 || length <= 0) {
                    isExit = true;
                    Toast.makeText(this, R.string.ewc_empty_weight_volumetric, Toast.LENGTH_LONG).show();
                } else if (describedCost <= 0 || describedCost >= 1_000_000) {
                    isExit = true;
                    Toast.makeText(this, R.string.ewc_empty_described_cost, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(packageDescription)) {
                    isExit = true;
                    Toast.makeText(this, R.string.ewc_empty_package_description, Toast.LENGTH_LONG).show();
                }

                // Breaking at the first failing place means at most one toast is shown per press.
                if (isExit)
                    break;
            }

            if (!isExit) {
                // Cargo data reaches the presenter only after every place has passed.
                getPresenter().setCargoInfo(getPresenter().getCargoType(), descriptionPlaceList);

                // Page 2 with three revealed pages means description is the last step shown, so
                // the payment page is appended.
                if (mViewPager.getCurrentItem() == 2 && mAdapter.getCount() == 3)
                    addNewPage();
                else
                    goToNextPage();
            }
        }
    }

    private void checkPayment() {
        EwCreatePaymentFragment paymentFragment =
                mAdapter.getEwCreatePaymentFragment();

        // Each check needs only one of its two options chosen.
        if (!paymentFragment.isPayerRecipient() && !paymentFragment.isPayerSender())
            Toast.makeText(this, R.string.ewc_empty_payer_type, Toast.LENGTH_LONG).show();
        else if (!paymentFragment.isPaymentTypeCash() && !paymentFragment.isPaymentTypeNonCash())
            Toast.makeText(this, R.string.ewc_empty_payment_method, Toast.LENGTH_LONG).show();
        else {
            getPresenter().setPaymentInfo(paymentFragment.isPaymentTypeCash(), paymentFragment.isPayerRecipient());

            // The first time through (four revealed pages), services are always loaded and page 4
            // is appended when they arrive. Later, they are reloaded only when the presenter
            // reports the service request changed; otherwise the pager moves to the existing
            // services page.
            if (mViewPager.getCurrentItem() == 3 && mAdapter.getCount() == 4)
                loadServices();
            else {
                if (getEwPresenter().isServiceRequestsEqual())
                    goToNextPage();
                else loadServices();
            }
        }
    }

    private void checkCreateEw() {
        EwCreateServicesFragment fragment = mAdapter.getEwCreateServicesFragment();

        AvailableServices declareValue = null;
        // Looks for the first selected service whose reference equals either of two fixed strings;
        // its value is compared with the total declared cost.
        for (AvailableServices selectedServices : fragment.getSelectedServicesList()) {

            if (selectedServices.getRef().equals("ce8cf795-ce07-4d69-bc09-92084e48ea5c") || selectedServices.getRef().equals("fbd59825-97c8-47b5-8876-2a035fc9245f")) {
                declareValue = selectedServices;
                break;
            }
        }

        if (declareValue != null) {
            double value;

            // A missing or non-numeric value is treated as 0, which can't exceed a total whose
            // places each had to be above 0.
            try {
                value = Double.parseDouble(declareValue.getValue());
            } catch (Exception ex) {
                value = 0;
            }

            // For example, a total of 300 and a value of 500 makes the presenter raise the
            // declared costs. The description page shows the new amounts and a dialog appears, and
            // nothing is sent, so the user must press the action again.
            if (getPresenter().getDescribedCostSum() < value) {
                double minimalDescriptionCostSum = getPresenter().updateDescribedCost(value);
                mAdapter.getEwCreateDescriptionFragment().updateAdapterValues(minimalDescriptionCostSum);

                showErrorDialog(getString(R.string.declared_value_have_changed));
                return;
            }
        }

        // The dialog stays until onCreateEwSuccess or onCreateEwFailure dismisses it.
        showProgressDialog();
        getPresenter().createEw(fragment.getSelectedServicesList());
    }

    private void createAddress(boolean isSender) {
        EwCreateSenderRecipientFragment fragment;
        if (isSender)
            fragment = mAdapter.getEwCreateSenderFragment();
        else
            fragment = mAdapter.getEwCreateRecipientFragment();

        String name = fragment.getName();
        String surname = fragment.getSurname();
        String middleName = fragment.getMiddleName();
        // The formatted name is stored for the side being saved before the address request is
        // sent.
        if (isSender) {
            getPresenter().setSenderName(String.format("%1$s %2$s %3$s", surname, name, middleName));
        } else {
            getPresenter().setRecipientName(String.format("%1$s %2$s %3$s", surname, name, middleName));
        }

        showProgressDialog();
        // The result arrives in onCreateAddressSuccess or onCreateAddressFailure.
        getPresenter().createAddress(
                fragment.getSettlement(),
                fragment.getSettlementStreet(),
                fragment.getNote(),
                fragment.getBuilding(),
                fragment.getApartment(),
                isSender
        );
    }

    @Override
    public void onCreateAddressSuccess() {
        dismissProgressDialog();
        // A page is appended only when the page just saved is the last one revealed (page 0 of 1
        // or page 1 of 2); for example, page 1 with count 2 appends the description page.
        if (mViewPager.getCurrentItem() == 0 && mAdapter.getCount() == 1 ||
                mViewPager.getCurrentItem() == 1 && mAdapter.getCount() == 2)
            addNewPage();
        else
            goToNextPage();
    }

    @Override
    public void onCreateAddressFailure(String error) {
        dismissProgressDialog();
        // A server message is shown in a dialog when there is one, otherwise a generic toast.
        if (!TextUtils.isEmpty(error))
            showErrorDialog(error);
        else
            Toast.makeText(this, R.string.ewc_empty_failed_address, Toast.LENGTH_LONG).show();
    }

    private void loadServices() {
        showProgressDialog();
        getPresenter().loadAvailableServices();
    }

    @Override
    public void onLoadServicesSuccess() {
        dismissProgressDialog();

        // On the first load, the list must reach the adapter before page 4 is appended, because
        // getItem builds the services fragment from it only at creation; later loads just move
        // forward.
        if (mViewPager.getCurrentItem() == 3 && mAdapter.getCount() == 4) {
            mAdapter.setAvailableServicesList(getPresenter().getAvailableServicesList());
            addNewPage();
        } else
            goToNextPage();
    }

    @Override
    public void onLoadServicesFailure(String error) {
        dismissProgressDialog();
        Toast.makeText(this, TextUtils.isEmpty(error) ? getString(R.string.ewc_failed_services) : error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreateEwSuccess(boolean needSetResultOk) {
        dismissProgressDialog();
        Toast.makeText(this, R.string.ewc_success_ew_create, Toast.LENGTH_LONG).show();
        if (needSetResultOk)
            setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCreateEwFailure(String error) {
        dismissProgressDialog();

        // The screen stays open after a failure, so the user can press create again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                TextUtils.isEmpty(error) ?
                        getString(R.string.ewc_failed_ew_create)
                        :
                        error
        )
                .setPositiveButton(R.string.title_ok, null);
        builder.show();
    }

    /**
     * No-op past five pages. Raising the offscreen limit to the page count keeps every revealed
     * fragment attached, so the adapter's getters keep returning live forms. The pager then jumps
     * to the new last page.
     */
    private void addNewPage() {
        mAdapter.addNewPage();
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        mViewPager.setCurrentItem(mAdapter.getCount() - 1);

        for (View touchable : mTabLayout.getTouchables()) {
            touchable.setEnabled(false);
        }
    }

    private void goToNextPage() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    /**
     * Non-cancelable, so the user can't leave during a request; each call replaces the stored
     * reference, and dismissProgressDialog closes only the latest one.
     */
    private void showProgressDialog() {
        mProgressDialog = new LightProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Public accessor for the same presenter instance; checkPayment reaches the presenter through
     * it.
     */
    public EwCreatePresenter getEwPresenter() {
        return getPresenter();
    }

    @Override
    public EwCreatePresenter createPresenter() {
        // The component is built from the application's component plus a new DbModule, and it
        // injects fields into a freshly constructed presenter.
        EventsComponent eventsComponent = DaggerEventsComponent.builder()
                .appComponent(((Application) getApplication()).getAppComponent())
                .dbModule(new DbModule())
                .build();
        EwCreatePresenter presenter = new EwCreatePresenter();

        eventsComponent.inject(presenter);

        return presenter;
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(R.string.title_ok, null);
        builder.show();
    }

}
