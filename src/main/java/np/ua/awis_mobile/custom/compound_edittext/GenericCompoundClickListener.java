/*
 * Adapts the parameterless EditTextClickListener callback into one that receives the
 * CompoundEditText given at construction. A shared ClickCompoundTextListener can then tell fields
 * apart by the view argument.
 */
package np.ua.awis_mobile.custom.compound_edittext;

import android.view.View;

public class GenericCompoundClickListener implements CompoundEditText.EditTextClickListener {

    private CompoundEditText mView;
    private final ClickCompoundTextListener mListener;

    public interface ClickCompoundTextListener{
        void onClickCompoundText(View view);
    }

    public GenericCompoundClickListener(CompoundEditText view, ClickCompoundTextListener listener){
        mListener = listener;
        mView = view;
    }

    @Override
    public void onEditTextClickListener() {
        // Passes the wrapping layout, not the inner text field.
        mListener.onClickCompoundText(mView);
    }
}
