package np.ua.awis_mobile.mvp.route.task_details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.notbytes.barcode_reader.BarcodeReaderFragment;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.SimpleScanActivity;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;

/**
 * A pick-up (request for transportation) closed from its details: an internet document added by scan gets its EW, the
 * request's EW paid in cash with the fiscal printer connected, the request closed (its task Completed on the backend).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class PickUpTest {

    @Before
    public void setUp() throws Exception {
        RouteTestHost.start(1);
        RouteTestHost.sync();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void scansPaysAndClosesPickUp() throws Exception {
        TaskDetailsActivity activity = (TaskDetailsActivity) AppHost.launch(RouteTestHost.taskDetails("task-3"));
        TaskDetailsPresenter presenter = (TaskDetailsPresenter) activity.getPresenter();
        AppHost.runUntil(() -> presenter.getRfTInternetDocumentListForEwFragment().size() == 1);
        Application app = Application.getInstance();
        app.getMrroHelper().connectToDevice(activity, "00:11:22:33:44:66");
        AppHost.runUntil(() -> app.getMrroHelper().isMrroConnected());

        // an internet document scanned: its EW made and added to the request
        activity.onAddDocumentClick(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_layout).performClick();
        AppHost.runUntil(() -> AppHost.top() instanceof SimpleScanActivity);
        BarcodeReaderFragment reader = null;
        for (androidx.fragment.app.Fragment f : ((SimpleScanActivity) AppHost.top()).getSupportFragmentManager().getFragments())
            if (f instanceof BarcodeReaderFragment) reader = (BarcodeReaderFragment) f;
        reader.onBarcodeRead("20600000000003");
        AppHost.top().findViewById(R.id.btn_exit).performClick();
        AppHost.runUntil(() -> AppHost.top() == activity && presenter.getRfTInternetDocumentListForEwFragment().size() == 2
                && presenter.getExpressWaybillModelByRefId(presenter.getRfTInternetDocumentListForEwFragment().get(1).getDocumentEwRefId()) != null);

        // the request's unpaid EW paid in cash: the fiscal cheque and the payment
        ((ViewPager) activity.findViewById(R.id.vp_tabs)).setCurrentItem(2);
        AppHost.runUntil(() -> row(activity.getWindow().getDecorView(), "20450000000004") != null);
        row(activity.getWindow().getDecorView(), "20450000000004").performClick();
        activity.findViewById(R.id.ew_pay).performClick();
        AppHost.runUntil(() -> {
            for (RfTInternetDocument d : presenter.getRfTInternetDocumentListForEwFragment())
                if (d.getDocumentNumber().equals("20450000000004")) return d.isPayed();
            return false;
        });

        activity.findViewById(R.id.btn_close).performClick();
        AppHost.runUntil(() -> activity.isFinishing() || AppHost.top() != activity);
        // the route's refresh (RoutePresenter.clearLastUpdateTime, then the sync) sends the task's status
        app.getSp().edit().remove("last_update_tms").commit();
        app.startUpdateService();
        RouteTestHost.waitFor(() -> "Completed".equals(status("task-3")));
    }

    /** The task's status on the backend. */
    private static String status(String taskId) {
        try {
            org.json.JSONArray tasks = new org.json.JSONObject(RouteTestHost.get("TMS/MyShift")).getJSONObject("data").getJSONArray("Tasks");
            for (int i = 0; i < tasks.length(); i++)
                if (tasks.getJSONObject(i).getString("id").equals(taskId)) return tasks.getJSONObject(i).getJSONObject("CourierStatus").getString("id");
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The clickable row of the list that shows this document number. */
    static View row(View view, String number) {
        if (view instanceof TextView && number.equals(((TextView) view).getText().toString()) && view.getId() == R.id.tv_id_number) {
            View v = view;
            while (v.getParent() instanceof View && !v.hasOnClickListeners()) v = (View) v.getParent();
            return v.hasOnClickListeners() ? v : null;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View r = row(((ViewGroup) view).getChildAt(i), number);
                if (r != null) return r;
            }
        return null;
    }
}
