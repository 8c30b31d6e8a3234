/*
 * Shows CargoDescription entries in the item_catalog row layout, displaying only each entry's
 * description. The list is set at construction or replaced through setListObjects, which also
 * tells the attached view to redraw. Rows are recycled through a ViewHolder stored in each row's
 * tag.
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
import np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription;

public class CatalogCargoDescriptionAdapter extends BaseAdapter {

    private final Context mContext;
    private List<CargoDescription> listObjects;

    public CatalogCargoDescriptionAdapter(Context mContext) {
        this.mContext = mContext;
        listObjects = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference; no copy is made.
     */
    public CatalogCargoDescriptionAdapter(Context mContext, ArrayList<CargoDescription> objects) {
        this.mContext = mContext;
        listObjects = objects;
    }


    /**
     * Replacing the list makes the next layout pass use the new size from getCount and the new
     * items from getItem.
     */
    public void setListObjects(List<CargoDescription> listObjects) {
        this.listObjects = listObjects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listObjects.size();
    }

    @Override
    public CargoDescription getItem(int position) {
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

        // View lookups happen once per inflated row. A reused row skips them and reads its holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.item_catalog, parent, false);

            holder.code = (TextView) convertView.findViewById(R.id.ew_code_type);
            holder.codeLabel = (TextView) convertView.findViewById(R.id.ew_code_type_lbl);

            holder.description = (TextView) convertView.findViewById(R.id.ew_description);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        final CargoDescription item = getItem(position);

        holder.description.setText(
                item.description
        );


        // The code field and its label are hidden every time a row is bound, so only the
        // description line takes up space in the shared item_catalog row.
        holder.code.setVisibility(View.GONE);
        holder.codeLabel.setVisibility(View.GONE);

        return convertView;
    }
}
