/*
 * Adapts the parameterless ClearListener callback into one that receives the CompoundEditText it
 * was built for. One TextClearListener can then serve several fields by checking which view it
 * received.
 */
package np.ua.awis_mobile.custom.compound_edittext;

public class GenericCompoundClearListener implements CompoundEditText.ClearListener {

    public interface TextClearListener {
        void onClearListener(CompoundEditText view);
    }

    private TextClearListener mListener;
    private CompoundEditText mView;

    public GenericCompoundClearListener(CompoundEditText view, TextClearListener listener){
        mView = view;
        mListener = listener;
    }

    @Override
    public void onClear() {
        mListener.onClearListener(mView);
    }
}
