/*
 * Shows Streets entries in the item_street row layout, with each street's description and the name
 * of its street type in the code field. setListObjects replaces the list and notifies the view.
 * Each row's views are looked up once and kept in a ViewHolder stored in its tag.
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
import np.ua.awis_mobile.network.model.catalog.streets.Streets;

public class CatalogStreetsAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Streets> listObjects;

    public CatalogStreetsAdapter(Context mContext) {
        this.mContext = mContext;
        listObjects = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public CatalogStreetsAdapter(Context mContext, ArrayList<Streets> objects) {
        this.mContext = mContext;
        listObjects = objects;
    }

    /**
     * Swapping the list and notifying makes the ListView ask getCount and getView again.
     */
    public void setListObjects(List<Streets> listObjects) {
        this.listObjects = listObjects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listObjects.size();
    }

    @Override
    public Streets getItem(int position) {
        return listObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView code;
        TextView codeLabel;

        TextView description;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;

        // This adapter inflates item_street rather than the shared item_catalog row. The ids
        // looked up below must therefore exist in item_street too.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.item_street, parent, false);

            holder.description = (TextView) convertView.findViewById(R.id.ew_description);

            // The code label is looked up but not changed afterwards, so it stays as item_street
            // defines it.
            holder.code = (TextView) convertView.findViewById(R.id.ew_code_type);
            holder.codeLabel = (TextView) convertView.findViewById(R.id.ew_code_type_lbl);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        final Streets item = getItem(position);

        holder.description.setText(
                item.description
        );


        // The street type name comes from the item's streetType object and is read on every bind.
        holder.code.setText(
                item.streetType.getName()
        );


        return convertView;
    }
}
