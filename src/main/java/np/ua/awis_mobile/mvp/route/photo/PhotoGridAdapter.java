/*
 * Shows PhotoData items as grid cells, each with its decoded image and a radio button that mirrors
 * the item's selected flag. Tapping the image flips the item's selection and redraws the whole
 * grid. That redraw is how the radio button shows the new state, since the button is only ever set
 * from the model. The list must be set through setAttachedDocumentsList before the grid asks for
 * its count.
 */
package np.ua.awis_mobile.mvp.route.photo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.List;

import np.ua.awis_mobile.R;

public class PhotoGridAdapter extends BaseAdapter {

    private List<PhotoData> mAttachedDocumentsList;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (convertView == null) {
            // Get a new instance of the row layout view
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.dialog_attach_document_view, parent, false);
            viewHolder.img = rowView.findViewById(R.id.img);
            viewHolder.radio = rowView.findViewById(R.id.radio);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        PhotoData photoData = (PhotoData) getItem(position);
        // The bitmap is decoded from the file on every bind, so each toggle that redraws the grid
        // decodes every visible image again.
        viewHolder.img.setImageBitmap(photoData.getBitmapFromFile());
        // The listener is replaced on each bind, so a recycled cell always toggles the item it
        // currently shows and not an earlier one.
        viewHolder.img.setOnClickListener(v -> {
            photoData.changeSelect();
            notifyDataSetChanged();
        });
        // The checked state is taken from the model on every bind, which is what makes the
        // notifyDataSetChanged call above show the toggle.
        viewHolder.radio.setChecked(photoData.isSelected());

        return rowView;
    }

    @Override
    public int getCount() {
        return mAttachedDocumentsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAttachedDocumentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setAttachedDocumentsList(List<PhotoData> attachedDocumentsList) {
        mAttachedDocumentsList = attachedDocumentsList;
    }

    private class ViewHolder {

        ImageView img;
        RadioButton radio;

    }

}
