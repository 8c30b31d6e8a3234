/*
 * Adapts a list of font-size options for a picker: each entry's text is drawn at a size that
 * depends on its position, so the options preview their own size. The drop-down list reuses
 * getView, so the open list and the closed selection look the same.
 */
package np.ua.awis_mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import np.ua.awis_mobile.R;

public class FontSizeAdapter extends ArrayAdapter<Object> {

    private Context context;
    private List listItems;
    int resId;

    /**
     * textViewResourceId is used as the row layout to inflate, and that layout must contain the
     * font_sizes_text_view id.
     */
    public FontSizeAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.resId=textViewResourceId;
        this.context=context;
        listItems = objects;
    }
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        // A row is inflated only when none is offered for reuse. It is inflated without a parent,
        // so the layout's own root parameters are not applied.
        if (view == null) {
            LayoutInflater layoutInfaltor = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInfaltor.inflate(resId, null);
        }
        TextView courseName = (TextView) view.findViewById(R.id.font_sizes_text_view);

        // Positions 0 to 3 map to 20, 24, 28 and 34 in the TextView's default scaled-pixel unit;
        // for example, the third option (position 2) is drawn at 28. Any later position keeps
        // whatever size the view already had, either the layout default or the size left from a
        // recycled row.
        if (pos==0) {
            courseName.setTextSize(20);
        } else if (pos==1) {
            courseName.setTextSize(24);
        }else if (pos==2) {
            courseName.setTextSize(28);
        }else if (pos==3) {
            courseName.setTextSize(34);
        }

        // The label is the item's toString, so any object type can be listed.
        courseName.setText(listItems.get(pos).toString());

        return view;
    }
    /**
     * Returns the same view as getView, so drop-down rows get the same position-based sizes.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
