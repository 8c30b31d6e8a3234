package np.ua.awis_mobile.custom.compound_edittext;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes the owning view with the changed text, so one callback can serve several compound fields
 * and tell which one changed.
 */
public class GenericCompoundWatcher implements TextWatcher {

    public interface TextChangeCompoundListener {
        void onAfterTextChanged(CompoundEditText view, Editable s);
    }

    private final CompoundEditText mView;
    private final TextChangeCompoundListener mListener;

    /**
     * type is the kind of field the callers give (0 for the number fields); the watcher treats all
     * kinds alike.
     */
    public GenericCompoundWatcher(CompoundEditText view, int type, TextChangeCompoundListener listener) {
        mView = view;
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mListener.onAfterTextChanged(mView, s);
    }
}
