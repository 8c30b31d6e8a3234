/*
 * A dialog fragment that lets the user pick a cargo description from a searchable list and passes
 * the chosen item to a listener before closing. onCreateDialog inflates the layout into an
 * AlertDialog and keeps it in the dialog field. onStart looks up and wires every view through that
 * field, so it depends on onCreateDialog having run first. Typing three or more characters starts
 * a lookup, and clearing the field empties the list. A lookup reads the local store only when the
 * host activity is not adding to the catalog and a last-update date has been saved. The host must
 * be an ExpressWaybillActivity, because the lookup casts to it.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.ew.ExpressWaybillActivity;
import np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription;
import np.ua.awis_mobile.network.model.model_util.RestClientFilters;
import np.ua.awis_mobile.ui.adapter.CatalogCargoDescriptionAdapter;
import np.ua.awis_mobile.util.SharedPreferencesManager;
import np.ua.awis_mobile.util.ViewUtils;

public class CargoDescriptionDialog extends DialogFragment implements View.OnClickListener {

  /**
   * The fully qualified class name, usable as the fragment tag when showing this dialog.
   */
  public static final String TAG = CargoDescriptionDialog.class.getName();

  private Dialog dialog;
  private ListView listView;
  private CatalogCargoDescriptionAdapter adapter;
  private EditText search;
  private TextView emptyText;
  private ArrayList<CargoDescription> emptyArrayList = new ArrayList<>();
  /**
   * Holds the last clicked item; it is set just before it is handed to the callback.
   */
  private CargoDescription mObject = null;
  /**
   * Stored together with the listener and returned by getParentTag; nothing else in this class
   * reads it.
   */
  private String parentTag;
  private RestClientFilters restClientFilters = new RestClientFilters();
  private OnDialogDoneListener callback;
  /**
   * True when a non-empty last-update date is saved for cargo descriptions; it is recomputed on
   * every onStart.
   */
  private boolean isLocalDataExist;

  public static CargoDescriptionDialog newinstance() {
    CargoDescriptionDialog cargoRef = new CargoDescriptionDialog();
    return cargoRef;
  }

  /**
   * Listener and parent tag are kept in plain fields, not in the fragment's arguments.
   */
  public static CargoDescriptionDialog newinstance(OnDialogDoneListener callback,
                                                   String parentTag) {
    CargoDescriptionDialog fragment = CargoDescriptionDialog.newinstance();
    fragment.setOnDialogDoneListener(callback, parentTag);
    return fragment;
  }

  public void setOnDialogDoneListener(OnDialogDoneListener callback, String parentTag) {
    this.callback = callback;
    this.parentTag = parentTag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder alertdialog = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Inflated with no parent; the builder hosts it as the dialog's custom view.
    View view = inflater.inflate(R.layout.dialog_cargo_description, null);
    alertdialog.setView(view);
    // Kept so onStart can look up views inside the dialog.
    this.dialog = alertdialog.create();
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    getResources();
    // super.onStart has already shown the dialog, so findViewById can reach the inflated layout
    // here.
    TextView tvTitle = (TextView)dialog.findViewById(R.id.tv_title);
    tvTitle.setText(R.string.ew_title_select_cargo_description);
    search = (EditText)dialog.findViewById(R.id.catalog_search);
    search.setTextSize(22);
    ViewUtils.showKeyboardInDialogAlways(getDialog());
    emptyText=(TextView)dialog.findViewById(R.id.empty_list_item);
    String lastUpdateDate =
        SharedPreferencesManager.getStringValue(SharedPreferencesManager.Name.LAST_UPDATE_CARGO_DESCRIPTION_DATE);
    // An empty saved date means no local catalog update was recorded: "" gives false, and any
    // other value gives true.
    if (lastUpdateDate.equals("")) {
      isLocalDataExist = false;
    } else {
      isLocalDataExist = true;
    }
    listView = (ListView) dialog.findViewById(R.id.catalog_list_view);
    adapter = new CatalogCargoDescriptionAdapter(getActivity());
    listView.setAdapter(adapter);
    // A click passes the item at that position to the callback with canceled set to false, then
    // closes the dialog.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
        mObject = adapter.getItem(position);
        if (callback != null) {
          callback.onDialogDone(false, mObject);
        }
        dismiss();
      }
    });

    search.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s,int start,int before,int count) {}

      @Override
      public void beforeTextChanged(CharSequence s,int start,int count,int after) {}

      @Override
      public void afterTextChanged(Editable s) {
        // Lowercased with the default locale before filtering, so "Box" becomes "box".
        String text = search.getText().toString().toLowerCase(Locale.getDefault());
        if(text != null) {
          // Lookups start at three characters: "bo" leaves the list unchanged, "box" runs a
          // lookup, and an empty field resets the list to empty.
          if (text.length() >= 3) {
            getCargoDescription(text);
          } else if(text.length() == 0){
            adapter.setListObjects(emptyArrayList);
          }
        }
      }
    });
    // Initial lookup with an empty filter, so the list is filled before any typing.
    getCargoDescription("");

    Button btn_dismiss_dialog = (Button)dialog.findViewById(R.id.btn_dismiss_dialog);
    btn_dismiss_dialog.setOnClickListener(CargoDescriptionDialog.this);

  }

  /**
   * Reads matching rows through the storage-layer class of the same simple name and replaces the
   * adapter contents with them.
   */
  private void getDesciptionFromLocalStore(String filter) {
    ArrayList<CargoDescription> catalogDescription =
        np.ua.awis_mobile.storage.model.CargoDescription.getCargoDescriptions(getActivity(), filter);
    adapter.setListObjects(catalogDescription);
  }

  private void getCargoDescription(String filter) {
    // The local store is read only when the host is not adding to the catalog and local data
    // exists; otherwise a task is posted to this thread's looper, to run 1400 ms later.
    if (!((ExpressWaybillActivity) getActivity()).isAddingToCargoDescription() && isLocalDataExist) {
      getDesciptionFromLocalStore(filter);
    } else {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          getDialog();
        }
      }, 1400);
    }
  }

  /**
   * The close button only dismisses; unlike a list click, it does not call the callback.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_dismiss_dialog:
        dismiss();
        break;
    }
  }

  /**
   * Callback interface for when the dialog is done.
   * Implement this interface on the Activity or Fragment that instantiates this Dialog
   */
  public static interface OnDialogDoneListener {
    /**
     * Called when the user is done picking a catalog item.
     */
    public void onDialogDone(boolean canceled, CargoDescription product);
  }

  public String getParentTag() {
    return parentTag;
  }

  /**
   * Back press or a similar cancel dismisses, allowing state loss; no callback is made on cancel.
   */
  @Override
  public void onCancel(DialogInterface dialogInterface) {
    super.onCancel(dialogInterface);
    dismissAllowingStateLoss();
  }
}
