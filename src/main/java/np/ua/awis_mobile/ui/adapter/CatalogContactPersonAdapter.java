/*
 * Shows ContactPerson entries in the item_catalog row layout, where each row displays the person's
 * description. The list is supplied at construction or through setListObjects, which notifies the
 * view to redraw. Rows reuse their views through a ViewHolder kept in the row's tag.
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
import np.ua.awis_mobile.network.model.catalog.contact_person.ContactPerson;

public class CatalogContactPersonAdapter extends BaseAdapter {

    private final Context mContext;
    private List<ContactPerson> listObjects;

    public CatalogContactPersonAdapter(Context mContext) {
        this.mContext = mContext;
        listObjects = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public CatalogContactPersonAdapter(Context mContext, ArrayList<ContactPerson> objects) {
        this.mContext = mContext;
        listObjects = objects;
    }

    /**
     * The new list takes effect as soon as notifyDataSetChanged makes the ListView rebind its
     * rows.
     */
    public void setListObjects(List<ContactPerson> listObjects) {
        this.listObjects = listObjects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listObjects.size();
    }

    @Override
    public ContactPerson getItem(int position) {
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

        // Only a new row is inflated and has its views looked up. A recycled row returns its
        // stored holder.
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
        final ContactPerson item = getItem(position);

        // The code view is also filled with the description, but it is hidden a few lines below.
        // Only the description field is actually seen.
        holder.code.setText(
                item.description
        );
        holder.description.setText(
               item.description
       );


        // The code field and its label are hidden on every bind, since item_catalog shows them by
        // default.
        holder.code.setVisibility(View.GONE);
        holder.codeLabel.setVisibility(View.GONE);

        return convertView;
    }
}
