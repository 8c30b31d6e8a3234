/*
 * Declares what the address-details screen must offer on top of the route base view: toolbar
 * buttons, map display, postomat scan results, filling and clearing the task list, title and sort
 * order. It also defines IntDef-checked constants for how tasks are grouped and for single versus
 * grouped list rows.
 */
package np.ua.awis_mobile.mvp.route.address_details;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;

import np.ua.awis_mobile.mvp.route.base.RouteBaseView;

public interface DetailToAddressView extends RouteBaseView {
    int GROUP_BY_COUNTERPARTY = 1;
    int GROUP_BY_PHONE = 0;

    /**
     * The annotation is checked by lint at compile time only, because SOURCE retention drops it
     * from the class file.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({GROUP_BY_PHONE, GROUP_BY_COUNTERPARTY})
    @interface GroupType {
    }

    /**
     * The values 1 and 2 equal ListItem.TYPE_SINGLE and ListItem.TYPE_GROUP.
     */
    int VIEW_TYPE_SINGLE = 1;
    int VIEW_TYPE_GROUP = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VIEW_TYPE_SINGLE, VIEW_TYPE_GROUP})
    @interface ViewType {
    }

    void showToolbarButtons(boolean showAttachPhoto, boolean showTakeSignature);

    void showAddressOnMap(String address);

    void finishActivity();

    void onCheckScanPostomatSuccess(String postomatNumber);
    void onCheckScanPostomatFail();

    /**
     * Each string key maps to GroupHelper rows, and each row carries one of the view types above.
     */
    void fillData(HashMap<String, List<GroupHelper>> mListTasks);

    void clearSelection();

    void setTitle(String address);

    void switchSortOrder(boolean ascending);
}
