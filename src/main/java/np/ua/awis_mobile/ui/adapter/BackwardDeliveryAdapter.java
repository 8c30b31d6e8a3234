/*
 * Supplies the backward-delivery rows of the express waybill held by the hosting
 * ExpressWaybillActivity to a ListView, with one item_backward_old_delivery row per
 * BackwardDeliveryItem. A constructor builds the item list once from the activity's waybill, and
 * no method replaces it afterwards. Each row has a delete button and an edit button, and both are
 * handled by onClick. onClick works out the row position from the view hierarchy and passes it to
 * the OnClickBackwardButtons callback. Whether the buttons are visible depends on a static flag
 * shared by every instance of this adapter, and getView reads it each time a row is bound.
 */
package np.ua.awis_mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.ew.ExpressWaybillActivity;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDeliveryItem;
import np.ua.awis_mobile.util.SolutionUtils;

public class BackwardDeliveryAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context mContext;
    private List<BackwardDeliveryItem> listObjects;
    /**
     * Static, so a value set by any constructor or by setIsEnableButtons applies to every instance
     * at once. Rows already on screen pick up the change only when getView binds them again.
     */
    private static volatile boolean isEnableButtons;
    /**
     * Only the three-argument constructor sets this field; the two-argument constructor leaves it
     * null.
     */
    private OnClickBackwardButtons callback;


    /**
     * The context is cast to ExpressWaybillActivity to read the current waybill, so it must be
     * that activity. If the activity has no waybill yet, the adapter starts with an empty list and
     * shows no rows.
     */
    public BackwardDeliveryAdapter(Context mContext, OnClickBackwardButtons callback, boolean isEnebleButtons) {
        this.mContext = mContext;

        ExpressWaybillModel expressWaybillObject = ((ExpressWaybillActivity) mContext).getExpressWaybillObject();
        if (expressWaybillObject == null) {
            listObjects = new ArrayList<>();
        } else {
            // The rows come from constructBackwardDeliveryItems at construction time. The adapter
            // has no setter, so showing different rows means building a new adapter.
            listObjects = expressWaybillObject.getAdditionalServices().getBackwardDelivery().constructBackwardDeliveryItems();
        }

        this.callback = callback;
        setIsEnableButtons(isEnebleButtons);
    }

    /**
     * Same setup as the constructor above, except that no click callback is stored.
     */
    public BackwardDeliveryAdapter(Context mContext, boolean isEnebleButtons) {
        this.mContext = mContext;

        ExpressWaybillModel expressWaybillObject = ((ExpressWaybillActivity) mContext).getExpressWaybillObject();
        if (expressWaybillObject == null) {
            listObjects = new ArrayList<>();
        } else {
            listObjects = expressWaybillObject.getAdditionalServices().getBackwardDelivery().constructBackwardDeliveryItems();
        }
        setIsEnableButtons(isEnebleButtons);
    }

    /**
     * Synchronized on the class and writes the shared static flag. The new value applies to every
     * instance, not only to the caller's adapter.
     */
    public static synchronized void setIsEnableButtons(boolean isEnableButtons) {
        BackwardDeliveryAdapter.isEnableButtons = isEnableButtons;
    }

    @Override
    public int getCount() {
        return listObjects.size();
    }

    @Override
    public BackwardDeliveryItem getItem(int position) {
        return listObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * One handler serves both row buttons. It assumes the button's parent is the row view and the
     * row's parent is the ListView, so getPositionForView returns that row's adapter position. For
     * example, tapping edit in the third visible row of an unscrolled list gives position 2 and
     * calls onClickEditLine(2).
     */
    @Override
    public void onClick(View view) {
        View pv = (View) view.getParent();
        ListView lv = (ListView) pv.getParent();
        int position = lv.getPositionForView(pv);
        int id = view.getId();

        // Any view id other than the two buttons matches no case, so nothing is called for it.
        switch (id) {
            case R.id.ew_backward_delete:
                this.callback.onClickDeleteLine(position);
                break;
            case R.id.ew_backward_edit:
                this.callback.onClickEditLine(position);
                break;
        }
    }

    public class ViewHolder {
        TextView type;
        TextView description; // Примечание
        TextView expresswaybill;

        ImageButton clearLine;
        ImageButton editLine;
    }


    public interface OnClickBackwardButtons {
        void onClickDeleteLine(int position);

        void onClickEditLine(int position);
    }

    /**
     * Every row reports itself as disabled, so the ListView does not treat taps on the row itself
     * as item clicks. Only the two buttons respond to touch.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Rows are inflated and their views looked up only when there is no recycled row to reuse.
        // A recycled row already carries its ViewHolder in its tag.
        if (convertView == null) {
            holder = new BackwardDeliveryAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_backward_old_delivery, parent, false);

            holder.type = (TextView) convertView.findViewById(R.id.ew_code_type);
            holder.description = (TextView) convertView.findViewById(R.id.ew_description);
            holder.expresswaybill = (TextView) convertView.findViewById(R.id.ew_backward_delivery_express_waybill);

            holder.clearLine = (ImageButton) convertView.findViewById(R.id.ew_backward_delete);
            holder.editLine = (ImageButton) convertView.findViewById(R.id.ew_backward_edit);

            convertView.setTag(holder);
        } else {
            holder = (BackwardDeliveryAdapter.ViewHolder) convertView.getTag();
        }

        BackwardDeliveryItem item = getItem(position);
        holder.type.setText(item.getDescription());
        // The note and the express waybill values go through SolutionUtils.getPresentation before
        // display. The description on the line above is set as is.
        holder.description.setText(SolutionUtils.getPresentation(item.getNote()));
        holder.expresswaybill.setText(SolutionUtils.getPresentation(item.getExpressWaybill()));

        //Listeners
        holder.clearLine.setOnClickListener(this);
        holder.editLine.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the buttons' space in the layout. The row layout
        // therefore stays the same whether the buttons are shown or not.
        if (!isEnableButtons) {
            holder.clearLine.setVisibility(View.INVISIBLE);
            holder.editLine.setVisibility(View.INVISIBLE);
        } else {
            holder.clearLine.setVisibility(View.VISIBLE);
            holder.editLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
