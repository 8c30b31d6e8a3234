/*
 * Shows four cash totals for completed work, opens a details screen with the data behind them, and
 * in NovaPay mode offers a button that fetches a frame URL and opens it. onCreate binds the views
 * and then calls the presenter's init, which loads data in the background and later calls
 * setValues. The close-shift path runs showProgressDialog, then the presenter request, then
 * onNovaPayUrlLoaded, which dismisses the dialog. The details button reads the lists and sums the
 * presenter cached during its last load.
 */
package np.ua.awis_mobile.mvp.cash_stats;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import java.text.DecimalFormat;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.mvp.cash_stats.details.DetailsStatsActivity;
import np.ua.awis_mobile.mvp.np_validate.frame.NovaPayFrameActivity;
import np.ua.awis_mobile.ui.base.BaseViewStateMvpActivity;
import np.ua.awis_mobile.ui.viewstate.CommonViewStateRestoreAble;

public class StatsActivity extends BaseViewStateMvpActivity<StatsView, StatsPresenter> implements StatsView {

    @BindView(R.id.all)
    TextView mTvAll;

    @BindView(R.id.services)
    TextView mTvServices;

    @BindView(R.id.control_payment)
    TextView mTvControlPayment;

    @BindView(R.id.money_transfer)
    TextView mTvMoneyTransfer;

    @BindView(R.id.btn_details)
    Button mBtnDetails;
    @BindView(R.id.frame_container)
    FrameLayout mFrameContainer;

    private EventsComponent injector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stats);
        // Must follow setContentView so that the bound ids already exist in the view tree.
        ButterKnife.bind(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_title));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // init adds its subscription to a container that the presenter creates in attachView, so
        // the view has to be attached before this call; the totals arrive later through setValues.
        getPresenter().init();

        // The close shift button is only available in NovaPay mode
        Button close_shift_button = findViewById(R.id.btn_close_shift);
        // The mode is read from the application's current user data, and with no user data the
        // button stays hidden.
        if (getPresenter().isNovaPayMode((Application) getApplication())) {
            close_shift_button.setVisibility(View.VISIBLE);
            close_shift_button.setOnClickListener(v -> requestNovaPayFrameUrl());
        } else {
            close_shift_button.setVisibility(View.GONE);
        }

    }

    private void requestNovaPayFrameUrl() {
        // The dialog is closed either in onNovaPayUrlLoaded or by the presenter when the URL is
        // unusable or the request fails.
        showProgressDialog(false);
        getPresenter().requestNovaPayFrameUrl(getResources());
    }

    @Override
    public void onNovaPayUrlLoaded(String url) {
        dismissProgressDialog();
        NovaPayFrameActivity.startActivity(this, url);
    }

    @Override
    public StatsPresenter createPresenter() {
        StatsPresenter statsPresenter = new StatsPresenter();
        // injector is set only in setupActivityComponent, so that method must run before the
        // presenter is created or this line dereferences null.
        injector.inject(statsPresenter);
        return statsPresenter;
    }

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        // The component is built from the app-wide component plus a new DbModule and supplies the
        // presenter's database and network repositories.
        injector = DaggerEventsComponent.builder()
                .appComponent(appComponent)
                .dbModule(new DbModule())
                .build();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The Up arrow goes to the parent activity declared for this screen instead of
                // only finishing it.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public ViewState<StatsView> createViewState() {
        // onNewViewStateInstance has nothing to set up because onCreate reloads the values through
        // init.
        return new CommonViewStateRestoreAble<>();
    }

    @Override
    public void onNewViewStateInstance() {
        //nothing to do here
    }


    @OnClick(R.id.btn_details)
    void initPaymentDetails() {
        // Sends the presenter's cached data; before init's first result arrives these are empty
        // lists and zero sums.
        DetailsStatsActivity.startActivity(this, getPresenter().getCompletedTaskList(), getPresenter().getEwNumberToSumList(),
                getPresenter().getSumServices(), getPresenter().getSumGp(), getPresenter().getSumKo(), getPresenter().getSumAll());
    }

    @Override
    public void setValues(float sumServices, float sumGp, float sumKo, float sumAll) {
        // "#.##" keeps at most two decimals and drops trailing zeros, so 1250.0 shows as "1250",
        // 12.5 as "12.5" and 3.456 as "3.46".
        DecimalFormat twoDForm = new DecimalFormat("#.##");

        mTvAll.setText(getString(R.string.title_UAH, String.valueOf(twoDForm.format(sumAll))));
        mTvServices.setText(getString(R.string.for_services_UAH, String.valueOf(twoDForm.format(sumServices))));
        // The gp sum goes to the money-transfer line and the ko sum to the control-payment line.
        mTvMoneyTransfer.setText(getString(R.string.money_transfer_UAH, String.valueOf(twoDForm.format(sumGp))));
        mTvControlPayment.setText(getString(R.string.control_payment_UAH, String.valueOf(twoDForm.format(sumKo))));
    }
}
