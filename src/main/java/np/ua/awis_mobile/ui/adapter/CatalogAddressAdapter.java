/*
 * Shows AddressListItem entries in the item_catalog row layout, displaying only each entry's
 * description and hiding the code field and its label. setListObjects replaces the whole list and
 * addListObjects appends to it. Both then call notifyDataSetChanged, so the attached list view
 * asks for its count and rows again.
 */
package np.ua.awis_mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.address.AddressListItem;

public class CatalogAddressAdapter extends BaseAdapter {

    private final Context mContext;
    private List<AddressListItem> listObjects;

    public CatalogAddressAdapter(Context mContext) {
        this.mContext = mContext;
        listObjects = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference rather than copying it. Later appends through
     * addListObjects therefore write into the caller's list.
     */
    public CatalogAddressAdapter(Context mContext, ArrayList<AddressListItem> objects) {
        this.mContext = mContext;
        listObjects = objects;
    }


    public void setListObjects(List<AddressListItem> listObjects) {
        this.listObjects = listObjects;
        notifyDataSetChanged();
    }

    /**
     * Appends a batch of items to the current list, or takes the batch as the list when none is
     * held yet. For example, with 20 items held, passing 10 more gives 30 rows after the notify.
     */
    public void addListObjects(List<AddressListItem> listObjects) {
        if (this.listObjects==null){
            setListObjects(listObjects);
        }
        else {
            this.listObjects.addAll(listObjects);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The row count is taken from the list as it is when the view asks. It therefore includes
        // anything appended since the last bind.
        return listObjects.size();
    }

    @Override
    public AddressListItem getItem(int position) {
        return listObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView description;

        TextView code;
        TextView codeLabel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.item_catalog, parent, false);

            holder.description = (TextView) convertView.findViewById(R.id.ew_description);

            holder.code = (TextView) convertView.findViewById(R.id.ew_code_type);
            holder.codeLabel = (TextView) convertView.findViewById(R.id.ew_code_type_lbl);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        // position is always below getCount, because the ListView binds rows only for positions it
        // was told exist.
        final AddressListItem item = getItem(position);

        holder.description.setText(
                item.description
        );

        // The code field and its label are hidden on every bind, because item_catalog also serves
        // the cities catalog, which does show a code.
        holder.code.setVisibility(View.GONE);
        holder.codeLabel.setVisibility(View.GONE);

        return convertView;
    }
}
