/*
 * Shows one input page of a scan screen: a text field with clear, back, done and exit buttons. The
 * page number and search mode, passed as arguments, decide the hint and which buttons are visible.
 * A static factory fills the argument bundle, onCreate copies it into fields, and onCreateView
 * binds the views and wires the clear button and the keyboard Done action. Entered text reaches
 * the host activity through OnFragmentInteraction, which onAttach sets only when the context
 * implements it. The views exist only between onCreateView and onDestroyView, so clearFields and
 * setText work only in that window.
 */
package np.ua.awis_mobile.ui.scan_ew;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import np.ua.awis_mobile.R;

public class ToolFragment extends Fragment {

    static final String TAG = "myLogs";
    static final String SAVE_PAGE_NUMBER = "save_page_number";
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    static final String ARGUMENT_SEARCH_MODE = "arg_search_mode";
    static final String ARGUMENT_SEARH_EW_MODE = "arg_search_ew_mode";

    private int mPageNumber;
    private int mSearchMode;
    private boolean mSearchEwMode;

    @BindView(R.id.et_input)
    EditText            mEtInput;
    @BindView(R.id.btn_clear)
    ImageButton         mBtnClear;
    @BindView(R.id.btn_done)
    ImageButton         mBtnDone;
    @BindView(R.id.btn_exit)
    ImageButton         mBtnExit;
    @BindView(R.id.btn_back)
    ImageButton         mBtnBack;

    Unbinder unbinder;

    private OnFragmentInteraction mListener;

    /**
     * Callbacks to the host activity. Keyboard Done sends the text to onNumberEntered on page 0
     * and to onClickDone on any other page; the Done button always calls onClickDone.
     */
    public interface OnFragmentInteraction {
        void onNumberEntered(String number);
        void onClickBack();
        void onClickDone(String number);
        void onClickExit();
    }

    /**
     * Same as newInstance, but it also sets the search-ew flag, which gives page 0 a numeric-only
     * keyboard.
     */
    static ToolFragment newInstanceForSearchEw(int page,int loyaltyCards) {
        ToolFragment pageFragment = new ToolFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        arguments.putInt(ARGUMENT_SEARCH_MODE, loyaltyCards);
        arguments.putBoolean(ARGUMENT_SEARH_EW_MODE,true);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    /**
     * Leaves out the search-ew flag, so onCreate falls back to false and page 0 keeps the layout's
     * own input type.
     */
    static ToolFragment newInstance(int page,int loyaltyCards) {
        ToolFragment pageFragment = new ToolFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        arguments.putInt(ARGUMENT_SEARCH_MODE, loyaltyCards);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    public ToolFragment() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context does not implement the interface, mListener stays null.
        if (context instanceof OnFragmentInteraction) {
            mListener = (OnFragmentInteraction) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be built through one of the
        // static factories. The page number has no default and reads as 0 when absent.
        mPageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        mSearchMode = getArguments().getInt(ARGUMENT_SEARCH_MODE,0);
        mSearchEwMode = getArguments().getBoolean(ARGUMENT_SEARH_EW_MODE,false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_input_scan_with_cost, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Page 0 is the number-entry page with Exit; every other page asks for a sum and shows
        // Back instead.
        if (mPageNumber == 0) {
            // Mode 10 picks the loyalty_card hint, mode 0 picks title_ew, and any other value, for
            // example 5, picks serial_number_mrro.
            mEtInput.setHint(getString(mSearchMode == 10
                    ? R.string.loyalty_card : mSearchMode == 0
                                                                        ? R.string.title_ew : R.string.serial_number_mrro));
            mBtnBack.setVisibility(View.GONE);
            // Done stays hidden on both pages, so on screen the text is submitted only through the
            // keyboard's Done action.
            mBtnDone.setVisibility(View.GONE);
            mBtnExit.setVisibility(View.VISIBLE);
            if (mSearchEwMode) {
                mEtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        } else {
            mEtInput.setHint(getString(R.string.title_sum));
            mBtnBack.setVisibility(View.VISIBLE);
            mBtnDone.setVisibility(View.GONE);
            mBtnExit.setVisibility(View.GONE);
        }
        // The clear button gets no click handler from the binding class, so this subscription is
        // its only handler.
        RxView.clicks(mBtnClear).subscribe(v -> clearFields(), Throwable::printStackTrace);
        RxTextView.editorActionEvents(mEtInput).subscribe(keyEvent -> {
            // Other editor actions, such as Next, are ignored.
            if (keyEvent.actionId() == EditorInfo.IME_ACTION_DONE) {
                if (mPageNumber == 0) {
                    mListener.onNumberEntered(mEtInput.getText().toString());
                } else {
                    mListener.onClickDone(mEtInput.getText().toString());
                }
            }
        }, Throwable::printStackTrace);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in onCreateView; unbinding clears the view fields and click
        // listeners so they do not outlive the view.
        if (unbinder != null) unbinder.unbind();
    }

    public void clearFields() {
        mEtInput.setText("");
    }

    public void setText(String text){mEtInput.setText(text);}

    @OnClick(R.id.btn_back)
    public void onClickBack() {
        mListener.onClickBack();
    }

    @OnClick(R.id.btn_done)
    public void onClickDone() {
        mListener.onClickDone(mEtInput.getText().toString());
    }

    @OnClick(R.id.btn_exit)
    public void onClickExit() {
        mListener.onClickExit();
    }

}
