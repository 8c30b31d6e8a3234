package np.ua.awis_mobile.mvp.route.task_details;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.notbytes.barcode_reader.BarcodeReaderFragment;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.SimpleScanActivity;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;

/**
 * A pick-up (request for transportation) closed from its details: a scan sheet's internet documents added, the EW made
 * from one of them deleted (the close no longer stops on it), an internet document added by scan gets its EW, the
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

        // a scan sheet's internet documents added; the EW made from one of them swiped off the request: the document
        // stays without it
        scan(activity, R.id.scan_sheet_layout, "105000001");
        AppHost.runUntil(() -> AppHost.top() == activity && document(presenter, "20600000000002") != null);
        scan(activity, R.id.id_layout, "20600000000002");
        ((ViewPager) activity.findViewById(R.id.vp_tabs)).setCurrentItem(2);
        AppHost.runUntil(() -> AppHost.top() == activity && document(presenter, "20600000000002").isEwCreated()
                && row(activity.getWindow().getDecorView(), "20600000000002") != null);
        swipeOff(row(activity.getWindow().getDecorView(), "20600000000002"));
        AppHost.runUntil(() -> document(presenter, "20600000000002") != null && document(presenter, "20600000000002").getDocumentEwRefId().isEmpty());

        // an internet document scanned: its EW made and added to the request
        scan(activity, R.id.id_layout, "20600000000003");
        AppHost.runUntil(() -> AppHost.top() == activity && presenter.getRfTInternetDocumentListForEwFragment().size() == 2
                && presenter.getExpressWaybillModelByRefId(presenter.getRfTInternetDocumentListForEwFragment().get(1).getDocumentEwRefId()) != null);

        // the request's unpaid EW paid in cash: the fiscal cheque and the payment
        AppHost.runUntil(() -> row(activity.getWindow().getDecorView(), "20450000000004") != null);
        row(activity.getWindow().getDecorView(), "20450000000004").performClick();
        activity.findViewById(R.id.ew_pay).performClick();
        AppHost.runUntil(() -> document(presenter, "20450000000004").isPayed());
        close(activity);
    }

    /** The request's "add document" dialog, its choice (scan sheet or internet document), the camera reading the code. */
    static void scan(TaskDetailsActivity activity, int choice, String code) throws Exception {
        activity.onAddDocumentClick(true);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        AppHost.runUntil(() -> AppHost.top() instanceof SimpleScanActivity);
        BarcodeReaderFragment reader = null;
        for (androidx.fragment.app.Fragment f : ((SimpleScanActivity) AppHost.top()).getSupportFragmentManager().getFragments())
            if (f instanceof BarcodeReaderFragment) reader = (BarcodeReaderFragment) f;
        reader.onBarcodeRead(code);
        AppHost.top().findViewById(R.id.btn_exit).performClick();
    }

    /** The request closed from its details, then its task Completed on the backend. */
    static void close(TaskDetailsActivity activity) throws Exception {
        Application app = Application.getInstance();
        activity.findViewById(R.id.btn_close).performClick();
        AppHost.runUntil(() -> activity.isFinishing() || AppHost.top() != activity);
        // the route's refresh (RoutePresenter.clearLastUpdateTime, then the sync) sends the task's status
        app.getSp().edit().remove("last_update_tms").commit();
        app.startUpdateService();
        RouteTestHost.waitFor(() -> "Completed".equals(status("task-3")));
    }

    /** The request's document with that number, or null. */
    static RfTInternetDocument document(TaskDetailsPresenter presenter, String number) {
        for (RfTInternetDocument d : presenter.getRfTInternetDocumentList()) if (d.getDocumentNumber().equals(number)) return d;
        return null;
    }

    /** The row swiped left, as the list's swipe manager reports a finished swipe, and the deletion confirmed. */
    private static void swipeOff(View row) {
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView list = (RecyclerView) row.getParent();
        RecipientDataAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), RecipientDataAdapter.class);
        adapter.onSwipeItem((RecipientDataAdapter.RecipientDataViewHolder) list.getChildViewHolder(row), list.getChildAdapterPosition(row), 2).performAction();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
