/*
 * Shows a dialog for picking a contact person from a searchable list and reports the outcome to a
 * listener supplied by the caller. onCreateDialog inflates the layout, and onStart wires the
 * title, search field, list adapter and buttons each time the fragment starts. The adapter field
 * doubles as a first-start marker, so the adapter and the text watcher are attached once per
 * created dialog. Typing at least three characters schedules mFilterTask on mHandler after a 1400
 * ms pause. A counterparty filter set through addFilterCounterParty is passed on to the add
 * dialog.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Locale;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.contact_person.ContactPerson;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.model_util.RestClientFilters;
import np.ua.awis_mobile.ui.adapter.CatalogContactPersonAdapter;
import np.ua.awis_mobile.util.ViewUtils;

/**
 * Диалог со списком контактных лиц
 */
public class ContactPersonDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = ContactPersonDialog.class.getName();

    /**
     * Key under which the counterparty Ref is stored in restClientFilters.
     */
    public static final String FILTER_COUNTERPARTY = "Counterparty";

    /**
     * The flag is true when the dismiss button closes the dialog with no choice (obj is null), and
     * false when a list item was picked (obj is that item).
     */
    public interface OnDialogDoneListener {
        void onDialogDone(boolean dialogDto, ContactPerson obj);
    }

    /**
     * Shared empty list given to the adapter to clear the visible rows while the query is shorter
     * than three characters.
     */
    private ArrayList<ContactPerson> emptyArrayList = new ArrayList<>();

    private String parentTag;
    private Dialog dialog;

    private ContactPerson mObject = null;

    private CatalogContactPersonAdapter adapter;
    private ListView listView;

    private EditText search;
    private String text;

    private OnDialogDoneListener callback;
    private View view;
    private RestClientFilters filter;
    // Через этот класс передаются данные в диалог добавления.
    private RestClientFilters restClientFilters = new RestClientFilters();

    /**
     * Добавление фильтра по контрагенту к параметрам диалога
     */
    public void addFilterCounterParty(Ref ref){
        // Call this before the add button is pressed, because restClientFilters is handed to the
        // details dialog at that moment.
        restClientFilters.setFilter(
                ContactPersonDialog.FILTER_COUNTERPARTY,
                ref);
    }

    public static ContactPersonDialog newinstance() {
        ContactPersonDialog dlg = new ContactPersonDialog();
        return dlg;
    }

    /**
     * parentTag is only stored here and is returned by getParentTag.
     */
    public static ContactPersonDialog newinstance(OnDialogDoneListener callback, String parentTag) {
        ContactPersonDialog dlg = ContactPersonDialog.newinstance();
        dlg.setOnDialogDoneListener(callback, parentTag);
        return dlg;
    }

    public void setOnDialogDoneListener(OnDialogDoneListener cb, String parentTag) {
        callback = cb;
        this.parentTag = parentTag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View view = inflater.inflate(R.layout.dialog_contactperson, null);
        builder.setView(view);
        dialog = builder.create();
        // Clearing the adapter makes the next onStart treat this freshly inflated view as a first
        // start, so it gets a new adapter and a text watcher.
        adapter = null;

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        getResources();
        // заголовок диалога
        TextView title = dialog.findViewById(R.id.tv_title);
        title.setText(R.string.title_select_contact_name);

        // поле поиска
        search = dialog.findViewById(R.id.catalog_search);
        search.setTextSize(22);

        ViewUtils.showKeyboardInDialogAlways(dialog);

        initListeners();

        // получаем экземпляр ListView
        listView = dialog.findViewById(R.id.catalog_list_view);
        // onStart runs again when the fragment returns to the foreground. Without this check, a
        // second TextWatcher would be attached and each edit would be handled twice. The item
        // click listener and the buttons are set on every start and replace the earlier listeners.
        boolean firstStart = adapter == null;
        if (firstStart) {
            adapter = new CatalogContactPersonAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        // слушатель выбора элемента списка
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemClicked,
                                    int position, long id) {

                // Получите выбранный элемент.
                ContactPerson c = adapter.getItem(position);
                mObject = c;
                // вернем данные в вызывающий класс

                if (callback != null) {
                    callback.onDialogDone(false, mObject);
                }

                // Hides the keyboard before dismissing, while search and the activity are still
                // reachable.
                ViewUtils.hideKeyboard(search, getActivity());
                dismiss();
            }
        });

        // Добавьте текстовый слушатель изменения для поля поиска
        if (firstStart) search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // This debounces the input. For example, if "iva" and then "ivan" are typed within
                // 1400 ms, the first pending run is cancelled, and mFilterTask runs once, 1400 ms
                // after the last keystroke.
                mHandler.removeCallbacks(mFilterTask);

                text = search.getText().toString().toLowerCase(Locale.getDefault());

                if (text != null) {
                    // For example, "iv" (2 characters) clears the list at once, while "iva"
                    // schedules mFilterTask.
                    if (text.length() >= 3) {
                        // настоящая фильтрация списка выполнится по окончании всех изменений текста
                        mHandler.postDelayed(mFilterTask, 1400);
                    } else adapter.setListObjects(emptyArrayList);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Runs on every start with an empty query, whether or not this is the first start.
        getContacts("");

        // кнопка отмены
        Button btnDone = dialog.findViewById(R.id.btn_dismiss_dialog);
        btnDone.setOnClickListener(this);


        // кнопка Открыть доп. диалог
        ImageButton btnAdd = dialog.findViewById(R.id.ew_btn_add);
        btnAdd.setOnClickListener(this);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ViewUtils.hideKeyboard(search, getActivity());
            }
        });
    }

    // отложенная задача получения списка (тело задачи пустое)
    private void getContacts(String text) {

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
            }
        }, 1400);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than these two ids are ignored.
        switch (v.getId()) {
            case R.id.btn_dismiss_dialog:
                // вернем признак того, что данные не выбраны
                if (callback != null) {
                    callback.onDialogDone(true, null);
                }
                dismiss();
                break;
            // The add dialog receives the same callback, so its result goes straight to the
            // original caller. This dialog closes right after showing it.
            case R.id.ew_btn_add:
                FragmentManager fm = getActivity().getSupportFragmentManager();

                    // диалог для добавления нового контактного лица
                    ContactPersonDetailsDialog.newinstance(callback, restClientFilters)
                            .show(fm, "dialog");
                dismiss();
                break;
        }
    }

    public String getParentTag() {
        return parentTag;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside touch closes the dialog without calling the callback. The state-loss
        // variant avoids an exception if the activity state has already been saved.
        dismissAllowingStateLoss();
    }

    // обработчики для задержки действий
    private Handler mHandler = new Handler();
    /**
     * The task reads the text field when it runs, so it always uses the latest query rather than
     * the one present at posting time.
     */
    Runnable mFilterTask = new Runnable() {
        @Override
        public void run() {
            getContacts(text);
        }
    };

    private void initListeners() {

    }
}
