package np.ua.awis_mobile.mvp.route.task_details;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.np_validate.NovaPayDeliveryTest;
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentActivity;
import np.ua.awis_mobile.mvp.route.RouteTestHost;

/**
 * A NovaPay courier's pick-up (J7): a scan sheet's internet document gets its EW (its row under the document's number);
 * the client pays it and the request's EW on the NovaPay page, each row shows paid, the request is closed (Completed on
 * the backend).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class PickUpNovaPayTest {

    @Before
    public void setUp() throws Exception {
        RouteTestHost.start(1, "courier");
        RouteTestHost.sync();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void paysTheEwOfAnInternetDocumentOnThePageAndCloses() throws Exception {
        TaskDetailsActivity activity = (TaskDetailsActivity) AppHost.launch(RouteTestHost.taskDetails("task-3"));
        TaskDetailsPresenter presenter = (TaskDetailsPresenter) activity.getPresenter();
        View screen = activity.getWindow().getDecorView();
        AppHost.runUntil(() -> presenter.getRfTInternetDocumentListForEwFragment().size() == 1);
        // the scan sheet's internet documents added, then one scanned: its EW made
        PickUpTest.scan(activity, R.id.scan_sheet_layout, "105000001");
        AppHost.runUntil(() -> AppHost.top() == activity && PickUpTest.document(presenter, "20600000000002") != null);
        PickUpTest.scan(activity, R.id.id_layout, "20600000000002");
        ((ViewPager) activity.findViewById(R.id.vp_tabs)).setCurrentItem(2);

        // each EW selected and paid on the NovaPay page: the internet document's (on its row) and the request's own
        for (String number : new String[]{"20600000000002", "20450000000004"}) {
            AppHost.runUntil(() -> AppHost.top() == activity && PickUpTest.document(presenter, number).isEwCreated() && PickUpTest.row(screen, number) != null);
            PickUpTest.row(screen, number).performClick();
            activity.findViewById(R.id.ew_pay).performClick();
            AppHost.runUntil(() -> AppHost.top() instanceof ValidateDocumentActivity);
            ((TextView) AppHost.top().findViewById(R.id.etMiddleName)).setText("Петрівна");   // the contact has no patronymic
            ((Toolbar) AppHost.top().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuBtnDone, 0);
            NovaPayDeliveryTest.payOnThePage();
            AppHost.runUntil(() -> AppHost.top() == activity && PickUpTest.document(presenter, number).isPayed());
            PickUpTest.row(screen, number).performClick();
        }
        PickUpTest.close(activity);
    }
}
