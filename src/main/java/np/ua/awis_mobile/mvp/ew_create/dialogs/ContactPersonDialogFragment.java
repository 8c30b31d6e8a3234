/*
 * Looks up contact persons by phone number. There is no search button and no search while typing,
 * so a search runs only from the Done key or the OK button. The OK button has two roles, chosen by
 * whether the empty-result label is visible: after an empty result it passes the typed text to a
 * separate create listener and closes, and otherwise it searches. A single match is delivered at
 * once, several are listed, and a failed request hides the progress and the label and shows a
 * toast.
 */
package np.ua.awis_mobile.mvp.ew_create.dialogs;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.create_ew.EwContactPerson;
import np.ua.awis_mobile.util.ViewUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactPersonDialogFragment extends BaseEwCreateDialogFragment {
    public static final String TAG = ContactPersonDialogFragment.class.getSimpleName();

    /**
     * Replaced by each accepted response and read by ContactPersonAdapter; null until the first
     * response.
     */
    private List<EwContactPerson>                      mContactPersonList;
    /**
     * Must be set before OK is pressed while the empty label is visible, since that path calls it
     * directly.
     */
    private OnCreateContactPersonListener mOnCreateContactPersonListener;

    @Override
    protected void initUI() {
        super.initUI();
        mNothingFound.setText(R.string.no_contact_person_found);
        // The OK button lives in the buttons row, which is visible here because no dialog-level
        // cancel button is added.
        mView.findViewById(R.id.ok_btn).setOnClickListener(view -> {
            // Example: searching "0501" returns nothing, so onNothingFound shows the label, and
            // the next OK passes "0501" to the create listener. Editing the text afterwards does
            // not hide the label, so OK then creates with the edited text.
            if (mNothingFound.getVisibility() == View.VISIBLE) {
                mOnCreateContactPersonListener.onCreateContactPerson(mEt.getText().toString());
                hideDialog();
            } else {
                search();
            }
        });
    }

    public void setOnCreateContactPersonListener(OnCreateContactPersonListener listener) {
        mOnCreateContactPersonListener = listener;
    }

    @Override
    protected void searchAction(String textForSearch) {
        releaseSearch();
        mSearchSubscription = mCommonRepository.getContactPersonsByPhone(textForSearch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contactPersonList -> {
                    // Results for text that no longer matches the field are ignored.
                    if (getSearchedText().equals(textForSearch)) {
                        mContactPersonList = contactPersonList;
                        // 0 results switch OK into create mode, 1 is picked at once, and more are
                        // listed.
                        if (mContactPersonList.size() == 0) {
                            onNothingFound();
                        } else if (mContactPersonList.size() == 1) {
                            onOneElementFound(mContactPersonList.get(0));
                        } else {
                            onSomethingFound();
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }, error ->{
                    // Errors are reported and keep OK as search, so a failed lookup never turns into create.
                    if (getSearchedText().equals(textForSearch)) {
                        mProgressBar.setVisibility(View.GONE);
                        mNothingFound.setVisibility(View.GONE);
                        Toast.makeText(mEt.getContext(), R.string.error_get_data, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new ContactPersonAdapter();
    }

    @Override
    protected int getInputType() {
        // Phone keypad, matching the lookup by phone number.
        return InputType.TYPE_CLASS_PHONE;
    }

    @Override
    protected int getTitleStringRed() {
        return R.string.contact_person_title;
    }

    @Override
    protected boolean isNeedToHideSearchButton() {
        // The search button is hidden, so OK and Done are the only ways to search.
        return true;
    }

    @Override
    protected boolean isNeedToRequestByTextChange() {
        return false;
    }

    @Override
    protected boolean isNeedToShowCancelButton() {
        // With no dialog cancel button, the in-layout buttons row with OK is shown instead.
        return false;
    }

    /**
     * Rows show the name and phone, plus the counterparty and city only when they are non-empty;
     * tapping a row delivers that contact and closes.
     */
    private class ContactPersonAdapter extends RecyclerView.Adapter<ContactPersonAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_ew_contact_person, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final EwContactPerson contact = mContactPersonList.get(position);
            holder.content.setOnClickListener(v -> {
                ViewUtils.hideKeyboard(mEt, getActivity());
                mListener.onItemClickListener(contact);
                dismiss();
            });
            holder.fio.setText(contact.getContactName());
            holder.phone.setText(contact.getPhone());

            // Empty optional fields are hidden so they leave no blank line in the row.
            holder.counterParty.setVisibility(TextUtils.isEmpty(contact.getCounterpartyDescription()) ? View.GONE : View.VISIBLE);
            holder.counterParty.setText(contact.getCounterpartyDescription());

            holder.city.setVisibility(TextUtils.isEmpty(contact.getCityDescription()) ? View.GONE : View.VISIBLE);
            holder.city.setText(contact.getCityDescription());
        }

        @Override
        public int getItemCount() {
            return mContactPersonList == null ? 0 : mContactPersonList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View     content;
            TextView fio;
            TextView phone;
            TextView counterParty;
            TextView city;

            public ViewHolder(View itemView) {
                super(itemView);
                content = itemView.findViewById(R.id.content);
                fio = (TextView) itemView.findViewById(R.id.fio);
                phone = (TextView) itemView.findViewById(R.id.phone);
                counterParty = (TextView) itemView.findViewById(R.id.counter_party);
                city = (TextView) itemView.findViewById(R.id.city);
            }
        }
    }

    /**
     * Receives the raw text of the field when OK is pressed after an empty result.
     */
    public interface OnCreateContactPersonListener {

        void onCreateContactPerson(String firstName);
    }
}
