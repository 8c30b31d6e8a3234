/*
 * Walks the reference lookup on RouteActivity, started through AppHost. It picks a city, takes an
 * office from the address dialog, and then builds a new address from a street and a building the
 * catalog lacks. It confirms that both records exist by querying RouteTestHost. Each step waits
 * with AppHost.runUntil, and shown decides what is on screen: a plain fragment counts when it is
 * in the manager, and a DialogFragment only while its Dialog is showing. mRoute holds the current
 * activity and is replaced after the recreate, because shown searches its fragment manager.
 */
package np.ua.awis_mobile.ui.fragment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.ui.adapter.NavigationDrawerAdapter;
import np.ua.awis_mobile.ui.dialog.AddressDetailsDialog;
import np.ua.awis_mobile.ui.dialog.AddressDialog;
import np.ua.awis_mobile.ui.dialog.BuildingDetailsDialog;
import np.ua.awis_mobile.ui.dialog.BuildingDialog;
import np.ua.awis_mobile.ui.dialog.CityDialog;
import np.ua.awis_mobile.ui.dialog.StreetsDialog;

/**
 * The drawer's reference lookup: a city, then one of its offices; then a new address on a new building, both created on the
 * backend. A new-address dialog restored after a turn closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class ReferenceWarehouseFragmentTest {
    /**
     * Read by shown; after AppHost.recreate it has to point to the new activity, or lookups would
     * search the old one's fragments.
     */
    private RouteActivity mRoute;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void findsAnOfficeThenCreatesAnAddressOnANewBuilding() throws Exception {
        AppHost.launchRoute();
        // The type check is there because top may still be another activity before the route
        // opens.
        AppHost.runUntil(() -> AppHost.top() instanceof RouteActivity && AppHost.synced());
        mRoute = (RouteActivity) AppHost.top();
        mRoute.openArticle(NavigationDrawerAdapter.NavigationDrawerType.REFERENCE_WAREHOUSE);
        // The fragment appears after openArticle's transaction runs, so it is awaited before
        // getView.
        AppHost.runUntil(() -> shown(ReferenceWarehouseFragment.class) != null);
        View page = shown(ReferenceWarehouseFragment.class).getView();

        // the one city of that name is taken at once, and the address dialog follows
        page.findViewById(R.id.ct_city).findViewById(R.id.edit_compound_text).performClick();
        AppHost.runUntil(() -> shown(CityDialog.class) != null);
        ((EditText) dialog(CityDialog.class).findViewById(R.id.et_search)).setText("Київ");
        // No row is clicked: the single city found is taken, and the address dialog shows on its
        // own.
        AppHost.runUntil(() -> shown(AddressDialog.class) != null);
        ((TabHost) dialog(AddressDialog.class).findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(1).performClick();
        ListView offices = dialog(AddressDialog.class).findViewById(R.id.catalog_list_view_office);
        // Tab 1 holds the offices list; two are expected, and row 0 is taken.
        AppHost.runUntil(() -> offices.getCount() == 2);
        // performItemClick with a null view still calls the list's item listener for position 0.
        offices.performItemClick(null, 0, 0);
        // The picked office is written into ct_address as its name and address.
        AppHost.runUntil(() -> text(page, R.id.ct_address).equals("Відділення №1: шосе Пирогівський шлях, 135"));

        // a new address: the street, then a building the catalog has not got yet
        page.findViewById(R.id.ct_address).findViewById(R.id.edit_compound_text).performClick();
        AppHost.runUntil(() -> shown(AddressDialog.class) != null);
        // ew_btn_add starts a new address instead of picking an existing one.
        dialog(AddressDialog.class).findViewById(R.id.ew_btn_add).performClick();
        AppHost.runUntil(() -> shown(StreetsDialog.class) != null);
        // part of the name: the whole name, when it is the one street found, is taken without the list
        ((EditText) dialog(StreetsDialog.class).findViewById(R.id.et_search)).setText("Хрещ");
        ListView streets = dialog(StreetsDialog.class).findViewById(R.id.lv_items);
        // Exactly one street matches the typed part, and it is then clicked.
        AppHost.runUntil(() -> streets.getCount() == 1);
        streets.performItemClick(null, 0, 0);
        AppHost.runUntil(() -> shown(BuildingDialog.class) != null);
        ((CompoundEditText) dialog(BuildingDialog.class).findViewById(R.id.catalog_search)).setText("26");
        // Building 26 is searched first; the add button then creates it instead of picking a row.
        dialog(BuildingDialog.class).findViewById(R.id.ew_btn_add).performClick();
        AppHost.runUntil(() -> shown(BuildingDetailsDialog.class) != null);
        // Confirming the building details closes that dialog and fills the address details.
        dialog(BuildingDetailsDialog.class).findViewById(R.id.ew_select_ok).performClick();
        // The address details fields live in that dialog's window, not on the page, so they are
        // read from its decor view.
        AppHost.runUntil(() -> shown(BuildingDetailsDialog.class) == null && text(dialog(AddressDetailsDialog.class).getWindow().getDecorView(), R.id.ct_buildings).equals("26")
                && text(dialog(AddressDetailsDialog.class).getWindow().getDecorView(), R.id.ct_streets).equals("вул. Хрещатик"));
        // Confirming the address details writes the new address back to the page.
        dialog(AddressDetailsDialog.class).findViewById(R.id.ew_select_ok).performClick();

        // The new address reads as street, comma, building number.
        AppHost.runUntil(() -> text(page, R.id.ct_address).equals("вул. Хрещатик, 26"));
        // Each query's response body must hold the new record's Description, which shows both
        // records were created on the backend; the first message is the whole response.
        assertTrue(RouteTestHost.get("Catalogs/Buildings?q=26"), RouteTestHost.get("Catalogs/Buildings?q=26").contains("\"Description\":\"26\""));
        assertTrue(RouteTestHost.get("Catalogs/Addresses?q=26").contains("\"Description\":\"вул. Хрещатик, 26\""));

        // the screen turns with a new address open: restored without its listener, the dialog closes
        page.findViewById(R.id.ct_address).findViewById(R.id.edit_compound_text).performClick();
        AppHost.runUntil(() -> shown(AddressDialog.class) != null);
        dialog(AddressDialog.class).findViewById(R.id.ew_btn_add).performClick();
        AppHost.runUntil(() -> shown(AddressDetailsDialog.class) != null);
        // recreate returns the new activity, and mRoute has to follow it.
        mRoute = (RouteActivity) AppHost.recreate();
        AppHost.runUntil(() -> shown(ReferenceWarehouseFragment.class) != null);
        // Null from shown: after the restore, the dialog is either gone or not showing.
        assertNull(shown(AddressDetailsDialog.class));
    }

    /**
     * Returns the first match in getFragments order. A DialogFragment with a null or hidden Dialog
     * is skipped, so a dismissed dialog still held by the manager reads as absent.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment fragment : mRoute.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && (!(fragment instanceof DialogFragment) || ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing())) return type.cast(fragment);
        }
        return null;
    }

    /**
     * Use only for dialogs that are shown: shown returns null otherwise, and this throws
     * NullPointerException.
     */
    private Dialog dialog(Class<? extends DialogFragment> type) {
        return shown(type).getDialog();
    }

    /**
     * Reads the text of a CompoundEditText; the cast throws if the id belongs to another view
     * type.
     */
    private static String text(View root, int compoundId) {
        return ((CompoundEditText) root.findViewById(compoundId)).getText().toString();
    }
}
