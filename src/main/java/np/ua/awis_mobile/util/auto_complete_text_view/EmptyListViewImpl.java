/*
 * Placeholder item for an empty suggestion list. Its first line is the not-found message, read
 * from resources on each call, and it has no second line.
 */
package np.ua.awis_mobile.util.auto_complete_text_view;

import android.content.Context;

import np.ua.awis_mobile.R;

public class EmptyListViewImpl implements ListViewPresentation {

    Context mContext;

    public EmptyListViewImpl(Context context) {
        mContext = context;
    }

    @Override
    public String getFirstLinePresentation() {
        return mContext.getString(R.string.msg_elements_not_found);
    }

    @Override
    public String getSecondLinePresentation() {
        return null;
    }
}
