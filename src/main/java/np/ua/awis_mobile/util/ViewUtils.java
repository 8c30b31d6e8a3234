/*
 * Static helpers used from activities and dialogs: walking a view tree to disable or hide views,
 * showing and hiding the soft keyboard, hit-testing a point against a view's translated bounds,
 * reading the app version name, and placing phone calls. Tree walks go through getAllChildren,
 * which flattens a view and all its descendants, or getAllChildrenByViewGroup, which returns only
 * direct children. Calling goes through callToPhone, which dials only when the CALL_PHONE
 * permission is already granted. callDispatcher gathers up to three dispatcher numbers from
 * preferences and either dials the single one or lets the user pick.
 */
package np.ua.awis_mobile.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;

public class ViewUtils {

    private final static String TAG = "ViewUtils";

    /**
     * Flattens the tree depth-first, with the root first and each parent before its descendants; a
     * view that is not a group yields a one-element list. Example: a LinearLayout holding a
     * TextView and a FrameLayout with a Button gives [LinearLayout, TextView, FrameLayout,
     * Button].
     */
    private static ArrayList<View> getAllChildren(View v) {
        ArrayList<View> listOfParentsAndChilds = new ArrayList<View>();

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }
        ViewGroup vg = (ViewGroup) v;
        listOfParentsAndChilds.add(v);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.addAll(getAllChildren(child));
            listOfParentsAndChilds.addAll(viewArrayList);
        }
        return listOfParentsAndChilds;
    }

    /**
     * Returns only the direct children in index order, without the group itself and without deeper
     * descendants.
     */
    private static List<View> getAllChildrenByViewGroup(ViewGroup v) {
        List<View> viewArrayList = new ArrayList<View>();
        for (int i = 0; i < v.getChildCount(); i++) {
            viewArrayList.add(v.getChildAt(i));
        }
        return viewArrayList;
    }

    /**
     * Applies to the given view itself and to every descendant, so the whole subtree stops
     * reacting to clicks and focus.
     */
    public static void disableAllElements(View v) {
        ArrayList<View> listOfParentsAndChilds = getAllChildren(v);
        for (View child : listOfParentsAndChilds){
            // The listener is cleared before setClickable(false) because setting a click listener
            // on Android marks the view clickable again; in the reverse order the view would stay
            // clickable.
            child.setOnClickListener(null);
            child.setClickable(false);
            child.setFocusable(false);
            child.setFocusableInTouchMode(false);
        }
    }

    /**
     * Only direct children change; the group keeps its own visibility, and grandchildren keep
     * their own values while following their parent.
     */
    public static void setVisibilityAllElementsWithoutView(ViewGroup viewGroup, int visibility) {
        for (View view : getAllChildrenByViewGroup(viewGroup)) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Every CompoundEditText in the subtree is locked whatever viewClass is; the click and focus
     * reset applies only to views that are instances of viewClass, the root included.
     */
    public static <T> void disableAllElementsByType(View v, Class<T> viewClass) {
        ArrayList<View> listOfParentsAndChilds = getAllChildren(v);
        for (View child : listOfParentsAndChilds){
            if (child instanceof CompoundEditText) {
                CompoundEditText editText = (CompoundEditText) child;
                // Hides all three buttons and makes the inner text field unfocusable, so the field
                // can no longer be edited.
                editText.setButtonsVisibility(false, false, false);
                editText.setFocusableEditText(false);
            }
            if (viewClass.isInstance(child)){
                child.setOnClickListener(null);
                child.setClickable(false);
                child.setFocusable(false);
                child.setFocusableInTouchMode(false);
            }
        }
    }

    public static void showKeyboardInDialog(Dialog dialog)
    {
        Window window = dialog.getWindow();
        // SOFT_INPUT_STATE_VISIBLE shows the keyboard when the user navigates forward to the
        // dialog's window; the variant below uses ALWAYS_VISIBLE, which shows it whenever the
        // window gets focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void showKeyboardInDialogAlways(Dialog dialog)
    {
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void hideKeyboard(View v, Activity activity){
        // A view that is not attached to a window has a null token, and then nothing is done.
        if(v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showKeyBoard(Activity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // This toggles rather than forces the keyboard, so if it is already showing the call can
        // hide it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void callToPhone(Activity activity, String phone){
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        // When the permission is missing, no call is placed: a permission request is issued and a
        // toast is shown, so the user has to start the call again after granting it.
        int checkSelfPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 225);
            AwisToast.makeText(activity, activity.getString(R.string.error_no_rights), Toast.LENGTH_SHORT).show();
            Log.e("TAG", "ViewUtils-callToPhone| error permmisions");
        } else {
            activity.startActivity(intent);
        }
    }

    public static boolean hitTest(View v, int x, int y) {
        // Translation is rounded by adding 0.5 and truncating toward zero, so 2.6 becomes 3 and
        // -2.6 becomes -2, before being added to the layout edges.
        final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        final int ty = (int) (ViewCompat.getTranslationY(v) + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        // x and y must be in the parent's coordinates because getLeft and the other edges are
        // parent-relative; points on any of the four edges count as inside.
        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }

    public static String getVersionApp(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // String.valueOf turns a null versionName into the text "null" instead of returning
            // null.
            return String.valueOf(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionApp: ", e);
            return "not available";
        }
    }

    /**
     * Звонит диспетчеру; если указано несколько номеров, предлагает выбрать один. Указанные телефоны берет из настроек
     */
    public static void callDispatcher(Activity activity) {
        // Relies on getStringValue returning a non-null string, since each value is checked with
        // isEmpty. Blank settings are skipped: with phone1 empty and phone2 and phone3 set, the
        // list is [phone2, phone3] and the chooser dialog opens.
        String phone1 = SharedPreferencesManager.getStringValue(SharedPreferencesManager.Name.SETTINGS_DISPATCHER_PHONE);
        String phone2 = SharedPreferencesManager.getStringValue(SharedPreferencesManager.Name.SETTINGS_DISPATCHER_PHONE_2);
        String phone3 = SharedPreferencesManager.getStringValue(SharedPreferencesManager.Name.SETTINGS_DISPATCHER_PHONE_3);

        List<String> phoneResultList = new ArrayList<>();
        if (!phone1.isEmpty()) phoneResultList.add(phone1);
        if (!phone2.isEmpty()) phoneResultList.add(phone2);
        if (!phone3.isEmpty()) phoneResultList.add(phone3);

        if (phoneResultList.size() == 0) {
            AwisToast.makeText(activity, activity.getString(R.string.message_add_dispatcher_number)).show();
            return;
        }

        if (phoneResultList.size() == 1) {
            callToPhone(activity, phoneResultList.get(0));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            ArrayAdapter<String> adapter = new ArrayAdapter<> (activity, android.R.layout.simple_list_item_1,phoneResultList);
            builder.setTitle(R.string.title_select_phone_number);
            // which is the tapped row's position, and it matches the list index because the
            // adapter shows phoneResultList in the same order.
            builder.setAdapter(adapter, (dialog, which) -> callToPhone(activity, phoneResultList.get(which)));
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

            builder.show();
        }
    }

    public static void hideKeyboardFromActivity(Activity activity) {
        // Any exception thrown while hiding the keyboard is caught and only printed.
        try {
            android.view.inputmethod.InputMethodManager imm = (InputMethodManager) activity.getSystemService( Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
