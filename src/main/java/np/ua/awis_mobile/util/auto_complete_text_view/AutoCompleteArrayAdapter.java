/*
 * Feeds an auto-complete dropdown with one text row per item. Each row is inflated once from the
 * given layout, and the text view found by the first id in to is cached in a ViewHolder tag so
 * recycled rows skip the lookup. getView then writes the item's first line into that view. The
 * flag set by setEmptyList is applied to every row when it is bound.
 */
package np.ua.awis_mobile.util.auto_complete_text_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that shows only each item's first line in one text view. Positions index the list the
 * adapter shows now, which the filter narrows as the user types.
 */
public class AutoCompleteArrayAdapter<T extends ListViewPresentation> extends ArrayAdapter<T> {
    static class ViewHolder {
        TextView firstLine;
    }

    /**
     * True when the only row is a placeholder; getView makes rows clickable while it holds.
     */
    private boolean isEmptyList;
    private int layoutRes;
    /**
     * Only to[0] is read: the id of the text view inside the row layout.
     */
    private final int[] to;

    public AutoCompleteArrayAdapter(Context context, int textViewResId, List<T> objects, int[] to) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        super(context, textViewResId, objects == null ? new ArrayList<T>() : objects);
        layoutRes = textViewResId;
        this.to = to;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
            // The lookup runs only for freshly inflated rows; recycled rows reuse the view cached
            // in the tag.
            holder.firstLine = convertView.findViewById(to[0]);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        // A clickable row handles its own clicks, so the dropdown's item-click handling does not
        // fire for it; ordinary rows stay non-clickable.
        convertView.setClickable(isEmptyList);
        T object = getItem(position);
        holder.firstLine.setText(object.getFirstLinePresentation());
        return convertView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public T getObjectByPosition(int position) {
        return getItem(position);
    }

    public void setEmptyList(boolean emptyList) {
        isEmptyList = emptyList;
    }
}
