/*
 * Shows a pop-up listing the changes recorded for one history entry: a clickable title number
 * above a list of text and value pairs. Callers use startFragment, which constructs the dialog,
 * stores the list, title and click listener, and then calls init. The private constructor already
 * shows a separate AlertDialog built around the inflated layout, and init fills that layout
 * afterwards. The inner adapter reads the stored list and turns a few known value codes into
 * localized labels.
 */
package np.ua.awis_mobile.mvp.tms_history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import java.util.ArrayList;

import np.ua.awis_mobile.R;

class TmsHistoryDialog extends AlertDialog {
    private View mRoot;
    /**
     * The dialog that is actually on screen, created by the builder in the constructor; init
     * dismisses it when there is no data.
     */
    private AlertDialog mShownDialog;
    private String mTitleNumber;
    private View.OnClickListener mTitleOnClickListener;
    private ArrayList<Pair<String, String>> mTextValuesList;

    /**
     * The setters must run before init, since init reads the title, listener and list. A null list
     * closes the dialog right after it appears.
     */
    public static void startFragment(Context context, String titleNumber, ArrayList<Pair<String, String>> textValuesList, View.OnClickListener onTitleClick) {

        TmsHistoryDialog dialog = new TmsHistoryDialog(context);
        dialog.setTextValuesList(textValuesList);
        dialog.setTitleNumber(titleNumber);
        dialog.setTitleOnClickListener(onTitleClick);
        dialog.init();
    }

    private TmsHistoryDialog(Context context) {
        super(context);
        // Inflated before the builder runs, so the same view can be handed to the builder and
        // later filled by init.
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.dialog_history_change, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(mRoot);
        builder.setPositiveButton(R.string.title_ok, null);
        // show() both creates and displays the builder's dialog, so it is visible before any
        // content is set.
        mShownDialog = builder.show();
    }

    private void init() {
        if (mTextValuesList != null) {

            TextView title = mRoot.findViewById(R.id.title_number);
            title.setText(mTitleNumber);
            title.setOnClickListener(mTitleOnClickListener);

            ListView listView = mRoot.findViewById(R.id.history_list_view);
            listView.setAdapter(new HistoryChangesAdapter());
        } else {
            mShownDialog.dismiss();
        }
    }

    private void setTextValuesList(ArrayList<Pair<String, String>> textValuesList) {
        mTextValuesList = textValuesList;
    }

    private void setTitleNumber(String titleNumber) {
        mTitleNumber = titleNumber;
    }

    public void setTitleOnClickListener(View.OnClickListener titleOnClickListener) {
        mTitleOnClickListener = titleOnClickListener;
    }

    private class HistoryChangesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTextValuesList.size();
        }

        @Override
        public Object getItem(int i) {
            return mTextValuesList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so an id stays tied to the same entry only while the
            // list is unchanged.
            return i;
        }

        /**
         * Rows are recycled through a ViewHolder stored as the view tag, so findViewById runs only
         * when a new row is inflated.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_history_change, viewGroup, false);
                viewHolder.text = convertView.findViewById(R.id.text);
                viewHolder.value = convertView.findViewById(R.id.value);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Pair<String, String> textValue = (Pair<String, String>) getItem(i);
            String text = textValue.first;
            String value = textValue.second;

            // Known value codes become localized labels; e.g. "Cash" shows the cash payment text
            // and "true" shows the added text. Any other value is shown unchanged.
            switch (value) {
                case "Sender":
                    value = TmsHistoryDialog.this.getContext().getString(R.string.ew_payer_sender);
                    break;
                case "Recipient":
                    value = TmsHistoryDialog.this.getContext().getString(R.string.ew_payer_recipient);
                    break;
                case "NonCash":
                    value = TmsHistoryDialog.this.getContext().getString(R.string.ew_payment_method_non_cash);
                    break;
                case "Cash":
                    value = TmsHistoryDialog.this.getContext().getString(R.string.ew_payment_method_cash);
                    break;
                case "true":
                    value = TmsHistoryDialog.this.getContext().getString(R.string.added);
                    break;
                case "false":
                    value = TmsHistoryDialog.this.getContext().getString(R.string.removed);
                    break;
            }

            viewHolder.text.setText(text);
            viewHolder.value.setText(value);

            return convertView;
        }

        private class ViewHolder {
            TextView text;
            TextView value;
        }
    }
}
