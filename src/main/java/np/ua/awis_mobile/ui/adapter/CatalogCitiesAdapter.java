/*
 * Shows CityCatalog entries in the item_catalog row layout, with the city code and description
 * side by side. Unlike the other catalog adapters here, this one leaves the code field visible and
 * does not touch the code label. setListObjects swaps the list and notifies the view.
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
import np.ua.awis_mobile.network.model.catalog.city.CityCatalog;

public class CatalogCitiesAdapter extends BaseAdapter {

    private final Context mContext;
    private List<CityCatalog> listObjects;

    public CatalogCitiesAdapter(Context mContext) {
        this.mContext = mContext;
        listObjects = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference.
     */
    public CatalogCitiesAdapter(Context mContext, ArrayList<CityCatalog> objects) {
        this.mContext = mContext;
        listObjects = objects;
    }

    public void setListObjects(List<CityCatalog> listObjects) {
        this.listObjects = listObjects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so setListObjects(null) empties the view rather than
        // failing on the count.
        if (listObjects==null){
            return 0;
        } else {
            return listObjects.size();
        }
    }

    @Override
    public CityCatalog getItem(int position) {
        return listObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView code;
        TextView description;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;

        // A new row is inflated only when none is offered for recycling. Otherwise the holder
        // saved in the row's tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.item_catalog, parent, false);

            holder.code = (TextView) convertView.findViewById(R.id.ew_code_type);
            holder.description = (TextView) convertView.findViewById(R.id.ew_description);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        final CityCatalog item = getItem(position);

        // Both fields are rewritten on every bind, so a recycled row never shows the previous
        // city's code or name.
        holder.code.setText(
               item.code
        );
        holder.description.setText(
                item.description
        );
        return convertView;
    }
}
