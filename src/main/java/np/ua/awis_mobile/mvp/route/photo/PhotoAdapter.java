/*
 * Shows AttachedPhoto records as list rows. Each row has the photo, loaded from its stored URI,
 * and a coloured label for its delivery status. The list comes in through setAttachedDocumentsList
 * and is read directly by getCount and getItem, so it must be set before the adapter is queried.
 * Rows are recycled, and a ViewHolder kept in each row's tag avoids repeated view lookups.
 */
package np.ua.awis_mobile.mvp.route.photo;

import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.storage.model.AttachedPhoto;

public class PhotoAdapter extends BaseAdapter {

    private Resources mRes;
    private List<AttachedPhoto> mAttachedDocumentsList;

    public PhotoAdapter(Resources res) {
        mRes = res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row that already carries its ViewHolder in its tag.
        View rowView = convertView;
        ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (rowView == null) {
            // Get a new instance of the row layout view
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.item_attached_photo, parent, false);
            viewHolder.img = rowView.findViewById(R.id.img);
            viewHolder.text = rowView.findViewById(R.id.text);
            // Storing the holder in the tag lets the else branch reuse the looked-up views without
            // calling findViewById again.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }


        AttachedPhoto photo = (AttachedPhoto) getItem(position);
        // The image is decoded from the URI string on every bind, including for recycled rows.
        viewHolder.img.setImageURI(Uri.parse(photo.getPhotoUri()));
        // Only the three status strings below set the label, each with its own string resource and
        // text colour.
        switch (photo.getStatus()) {
            case "STATUS_AWAITING":
                viewHolder.text.setText(R.string.attached_photo_status_awaiting);
                viewHolder.text.setTextColor(mRes.getColor(R.color.pc_yellow_text));
                break;
            case "STATUS_DELIVERED":
                viewHolder.text.setText(R.string.attached_photo_status_delivered);
                viewHolder.text.setTextColor(mRes.getColor(R.color.pc_green_text));
                break;
            case "STATUS_ERROR":
                viewHolder.text.setText(R.string.attached_photo_status_error);
                viewHolder.text.setTextColor(mRes.getColor(R.color.pc_red_text));
                break;
        }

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
        // The id is just the position, so it names a slot and not a particular photo once the list
        // changes.
        return position;
    }

    public void setAttachedDocumentsList(List<AttachedPhoto> attachedDocumentsList) {
        // The setter does not notify the adapter, so the caller must refresh the view after
        // replacing the list.
        mAttachedDocumentsList = attachedDocumentsList;
    }

    private class ViewHolder {

        ImageView img;
        TextView text;

    }

}
