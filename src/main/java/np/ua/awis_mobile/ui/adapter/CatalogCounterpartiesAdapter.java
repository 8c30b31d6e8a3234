/*
 * Shows CounterpartyListItem entries in the item_catalog row layout. Each row has the
 * counterparty's description and code plus ten status icons. getView fills the text fields, and
 * setIcons then shows or hides each icon from that item's own fields. setListObjects replaces the
 * list and notifies the view. The icon views are found once per inflated row and kept in the
 * ViewHolder, so recycled rows only need their visibilities reset.
 */
package np.ua.awis_mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.counterparty.CounterpartyListItem;

public class CatalogCounterpartiesAdapter extends BaseAdapter {

    private final Context mContext;
    private List<CounterpartyListItem> listObjects;

    public CatalogCounterpartiesAdapter(Context mContext) {
        this.mContext = mContext;
        listObjects = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public CatalogCounterpartiesAdapter(Context mContext, ArrayList<CounterpartyListItem> objects) {
        this.mContext = mContext;
        listObjects = objects;
    }


    /**
     * After the swap, notifyDataSetChanged makes the ListView rebind every visible row, which also
     * recomputes each row's icons.
     */
    public void setListObjects(List<CounterpartyListItem> listObjects) {
        this.listObjects = listObjects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listObjects.size();
    }

    @Override
    public CounterpartyListItem getItem(int position) {
        return listObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each ImageView below matches one field checked in setIcons. A new icon needs a field here, a
     * lookup in getView and a visibility rule in setIcons.
     */
    public class ViewHolder {
        TextView description;

        TextView code;
        TextView codeLabel;

        ImageView ivManager;
        ImageView ivEdrpo;
        ImageView ivBlack;
        ImageView ivWebShop;
        ImageView ivSupermarket;
        ImageView ivBackwardDelivery;
        ImageView ivDiscountAmount;
        ImageView ivLoyaltyProgram;
        ImageView ivPossibleAfterPayment;
        ImageView ivCanPayThirdPerson;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;

        // Inflation and the twelve view lookups happen only for a fresh row. A recycled row reuses
        // the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.item_catalog, parent, false);

            holder.description = (TextView) convertView.findViewById(R.id.ew_description);

            holder.code = (TextView) convertView.findViewById(R.id.ew_code_type);
            holder.codeLabel = (TextView) convertView.findViewById(R.id.ew_code_type_lbl);

            holder.ivManager = (ImageView) convertView.findViewById(R.id.iv_manager);
            holder.ivEdrpo = (ImageView) convertView.findViewById(R.id.iv_edrpo);
            holder.ivBlack = (ImageView) convertView.findViewById(R.id.iv_black);
            holder.ivWebShop = (ImageView) convertView.findViewById(R.id.iv_web_shop);
            holder.ivSupermarket = (ImageView) convertView.findViewById(R.id.iv_supermarket);
            holder.ivBackwardDelivery = (ImageView) convertView.findViewById(R.id.iv_backward_delivery);
            holder.ivDiscountAmount = (ImageView) convertView.findViewById(R.id.iv_discount);
            holder.ivLoyaltyProgram = (ImageView) convertView.findViewById(R.id.iv_loyalty_program);
            holder.ivPossibleAfterPayment = (ImageView) convertView.findViewById(R.id.iv_possible_after_payment);
            holder.ivCanPayThirdPerson = (ImageView) convertView.findViewById(R.id.iv_third_person);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CounterpartyListItem item = getItem(position);

        holder.description.setText(
                item.description
        );

        // The code field is shown here, unlike the other catalog adapters that use the same
        // layout, and its label is left as the layout defines it.
        holder.code.setText(
               item.code
        );
        setIcons(holder, item);

        return convertView;
    }

    /**
     * Sets every icon's visibility on each bind, because a recycled row would otherwise keep the
     * icons of the counterparty it showed before. The manager and EDRPOU icons depend on whether
     * their strings are empty; the other eight follow their boolean flags. For example, an item
     * with an empty manager string, a non-empty edrpo and isBlack true shows the EDRPOU and black
     * icons and hides the manager icon.
     */
    private void setIcons(ViewHolder holder, CounterpartyListItem item) {
        holder.ivManager.setVisibility(item.manager.isEmpty() ? View.GONE : View.VISIBLE);

        holder.ivEdrpo.setVisibility(item.edrpo.isEmpty() ? View.GONE : View.VISIBLE);
        holder.ivBlack.setVisibility(item.isBlack? View.VISIBLE: View.GONE);

        holder.ivWebShop.setVisibility(item.isWebShop? View.VISIBLE: View.GONE);
        holder.ivSupermarket.setVisibility(item.isSupermarket? View.VISIBLE: View.GONE);
        holder.ivBackwardDelivery.setVisibility(item.isBackwardDelivery? View.VISIBLE: View.GONE);
        holder.ivDiscountAmount.setVisibility(item.isDiscountAmount? View.VISIBLE: View.GONE);
        holder.ivLoyaltyProgram.setVisibility(item.isLoyaltyProgram? View.VISIBLE: View.GONE);
        holder.ivPossibleAfterPayment.setVisibility(item.isPossibleAfterPayment ? View.VISIBLE: View.GONE);
        holder.ivCanPayThirdPerson.setVisibility(item.isCanPayThirdPerson? View.VISIBLE: View.GONE);
    }
}
