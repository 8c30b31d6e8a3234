/*
 * A dialog fragment that searches the city catalog through CommonRepository as the user types, and
 * passes the chosen city, or a cancel, to a listener. onCreateDialog injects the repository with
 * Dagger before onStart wires up the views and the text watcher. Typing is debounced: each edit
 * removes the pending filter task and reschedules it for 1400 ms later when the trimmed text has
 * at least two characters. Results are delivered on the main thread. A single result whose name
 * equals the typed text is picked automatically; any other result set is shown in the list.
 * Filters held in restClientFilters are turned into a where string for every request.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.catalog.city.CityCatalog;
import np.ua.awis_mobile.network.model.model_util.RestClientFilters;
import np.ua.awis_mobile.ui.adapter.CatalogCitiesAdapter;
import np.ua.awis_mobile.util.ViewUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CityDialog extends DialogFragment implements View.OnClickListener {

  private static final String BUNDLE_PARENT_TAG = "bundle_parent_tag";
  /**
   * Filter key set by addFilterIsInOpeningProgress and sent as part of the where string.
   */
  private static final String FILTER_IN_OPENING_PROGRESS = "InOpeningProgress";

  public static final String TAG = CityDialog.class.getName();
  private Dialog dialog;
  private ListView listView;
  private CatalogCitiesAdapter adapter;
  private EditText search;
  /**
   * Latest trimmed, lowercased search text; the watcher writes it and mFilterTask reads it when it
   * fires, so the search always uses the newest input.
   */
  private String text;
  /**
   * Bound to the thread that constructs the fragment; it runs the debounced filter task.
   */
  private Handler mHandler = new Handler();
  private ArrayList<CityCatalog> emptyArrayList = new ArrayList<>();
  private CityCatalog mObject = null;
  private String parentTag;
  private RestClientFilters restClientFilters = new RestClientFilters();

  @Inject
  CommonRepository mCommonRepository;

  public static CityDialog newInstance() {
    CityDialog cityRef = new CityDialog();
    return cityRef;
  }
  /**
   * A single task instance, so removeCallbacks can cancel the pending run on each new keystroke.
   */
  private Runnable mFilterTask = new Runnable() {
    @Override
    public void run() {
      fillItemList(text);
    }
  };

  public static CityDialog newInstance(OnDialogDoneListener callback,String parentTag) {
    CityDialog fragment = CityDialog.newInstance();
    fragment.setOnDialogDoneListener(callback,parentTag);
    return fragment;
  }

  /**
   * Takes effect on the next request, since the where string is rebuilt inside fillItemList.
   */
  public void addFilterIsInOpeningProgress(boolean value) {
    restClientFilters.setFilter( FILTER_IN_OPENING_PROGRESS, value);
  }

  private OnDialogDoneListener callback;
  public void setOnDialogDoneListener(OnDialogDoneListener callback, String parentTag) {
    this.callback = callback;
    this.parentTag = parentTag;
  }

  /**
   * Leaves parentTag null.
   */
  public void setOnDialogDoneListener(OnDialogDoneListener callback) {
    setOnDialogDoneListener(callback, null);
  }

  /**
   * Cancelling reports canceled set to true with a null city before dismissing.
   */
  @Override
  public void onCancel(DialogInterface dialogInterface) {
    super.onCancel(dialogInterface);
    if (callback != null) {
      callback.onDialogDone(true, null);
    }
    dismissAllowingStateLoss();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder alertdialog = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.dialog_city, (ViewGroup) getView());
    alertdialog.setView(view);
    dialog = alertdialog.create();
    // Fills mCommonRepository; fillItemList depends on this having run.
    DaggerEventsComponent.builder()
        .appComponent(((Application)getActivity().getApplication()).getAppComponent())
        .build()
        .inject(this);
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    // A touch outside the dialog cancels it, which goes through onCancel and the cancel callback.
    getDialog().setCanceledOnTouchOutside(true);
    ViewUtils.showKeyboardInDialog(dialog);

    TextView tvTitle = (TextView)dialog.findViewById(R.id.tv_title);
    tvTitle.setText(R.string.title_select_city);

    search = (EditText)dialog.findViewById(R.id.et_search);
    search.setHint( R.string.msg_city_select);
    listView = (ListView)dialog.findViewById(R.id.lv_items);
    adapter = new CatalogCitiesAdapter(getActivity());
    listView.setAdapter(adapter);
    listView.setOnItemClickListener((parent, view, position, id) -> {
      mObject = adapter.getItem(position);
      if (callback != null) {
        callback.onDialogDone(false, mObject);
      }
      dismiss();
    });

    search.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {
        mHandler.removeCallbacks(mFilterTask);

        // Lowercased and trimmed, so " ABC " becomes "abc"; the auto-pick match below compares
        // against this form.
        text = search.getText().toString().toLowerCase(Locale.getDefault()).trim();

        // Below two characters, the pending search stays cancelled, the list is emptied and the
        // empty view is removed, so no "no results" text shows for short input.
        if (text.length() >= 2) {
          mHandler.postDelayed(mFilterTask, 1400);
        } else {
          listView.setEmptyView(null);
          adapter.setListObjects(emptyArrayList);
          listView.invalidate();
        }
      }
    });

    ImageButton btn_dismiss_dialog = (ImageButton) dialog.findViewById(R.id.btn_dismiss_dialog);
    btn_dismiss_dialog.setOnClickListener(CityDialog.this);
  }

  public void fillItemList(String text) {

    // The delayed task can fire after the fragment is removed; in that case no request is sent.
    if (!isAdded()) {
      return;
    }
    // Add parameter to the request
    String whereString = restClientFilters.getWhereString();

    // Passed as the limit argument of the request.
    String limit = String.valueOf(100);

    // Runs the query on the io scheduler and delivers results on the main thread; errors are only
    // printed.
    mCommonRepository.getCities(whereString, text, limit)
        .subscribeOn( Schedulers.io())
        .observeOn( AndroidSchedulers.mainThread())
        .subscribe( citiesCatalogs -> {
          // Checked again because the response can arrive after the fragment is detached.
          if (!isAdded()) return;
          // Auto-pick: exactly one result whose lowercased, trimmed name equals text, for example
          // typing "abc" with one result named "ABC". dismissAllowingStateLoss is used because
          // this runs asynchronously.
          if (citiesCatalogs != null &&
              citiesCatalogs.size() == 1 &&
              citiesCatalogs.get(0).getRef().getName().toLowerCase(Locale.getDefault()).trim().equals(text)) {
            if ( callback != null) {
              callback.onDialogDone(false, citiesCatalogs.get(0));
            }
            dismissAllowingStateLoss();
          } else {
            // The empty view is attached only once results arrive, so the empty message appears
            // only after a real search.
            listView.setEmptyView(dialog.findViewById(R.id.empty_list_item));
            adapter.setListObjects(citiesCatalogs);
          }
        }, Throwable::printStackTrace);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Close the dialog
      case R.id.btn_dismiss_dialog:
        // The close button reports a cancel, like onCancel does.
        if (callback != null) {
          callback.onDialogDone(true, null);
        }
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
    public void onDialogDone(boolean canceled, CityCatalog city);
  }

  public void setParentTag(String parentTag) {
    this.parentTag = parentTag;
  }

  public String getParentTag() {
    return parentTag;
  }

}
