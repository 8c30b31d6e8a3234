/*
 * A RelativeLayout that wraps an AutoCompleteTextView and three optional image buttons (dots,
 * clear, edit), inflated from a layout. Taps on the text or on a button fan out to lists of
 * registered listeners. Most other methods forward to the inner text field. setInputType with the
 * phone class attaches a watcher that caps length by number prefix and turns the text green when
 * the length is complete. getText then returns the digits with separators stripped. The text field
 * starts non-focusable, so it behaves as a tap target until setFocusableEditText(true) is called.
 */
package np.ua.awis_mobile.custom.compound_edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;

public class CompoundEditText extends RelativeLayout implements View.OnClickListener {
    AutoCompleteTextView editText;
    ImageButton imgbtnDots;
    ImageButton imgbtnClose;
    ImageButton imgbtnEdit;

    Context mContext;
    private TextWatcherPhone textWatcherPhone;

    /**
     * When false, the next text change skips the prefix rules, applies the generic 16-character
     * cap, and resets this flag to true. The bypass therefore lasts for one change only.
     */
    private boolean manualset=true;

    List<EditTextClickListener> listenersEditText;
    List<DotsListener> listenersEditItemClick;
    List<EditListener> listenersEdit;
    List<ClearListener> listenersClear;

    class TextWatcherPhone extends PhoneNumberFormattingTextWatcher {

        /**
         * Starts at 20, above any digit count reached in practice. The first change therefore
         * fails every prefix branch's length test and lands in the generic branch, which records
         * the real count.
         */
        private int oldLetterNumber = 20;
        private boolean goodNumber;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // Computed here, before afterTextChanged, so the colour reflects the current text.
            goodNumber = setLengthAndCheckNumber();
        }

        @Override
        synchronized public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);

            if(editText.hasFocus()){
                if(goodNumber)
                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                else
                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_dark));
            }
        }

        private boolean setLengthAndCheckNumber(){
            // length counts separator characters, and each cap adds it so formatting does not eat
            // into the digit limit. Example: "050-123-45-67" has 13 characters and 10 stripped
            // digits, so length is 3 and the cap is 13.
            String editTextValueStripped = PhoneNumberUtils.stripSeparators(editText.getText().toString());
            int length = editText.getText().toString().length()-editTextValueStripped.length();

            if(manualset) {
                // Prefix rules: 0 gives 10 digits, 8 gives 11, "+3" gives 13 (the plus is kept by
                // stripSeparators), and 3 gives 12. Branches apply only while the digit count has
                // not dropped since the last change. A deletion falls to the generic 16 cap
                // instead.
                if (editTextValueStripped.startsWith("0") && editText.getText().toString().contains("-") && oldLetterNumber <= editTextValueStripped.length()) {
                    editText.setFilters(setMaxLength(10 + length));
                    oldLetterNumber =  editTextValueStripped.length();
                    if (editTextValueStripped.length() == 10) return true;
                } else if (editTextValueStripped.startsWith("0") && !editText.getText().toString().contains("-") && oldLetterNumber <= editTextValueStripped.length()) {
                    editText.setFilters(setMaxLength(10 + length));
                    oldLetterNumber =  editTextValueStripped.length();
                    if (editTextValueStripped.length() == 10) return true;
                } else if (editTextValueStripped.startsWith("8") && !editText.getText().toString().contains("-") && oldLetterNumber <= editTextValueStripped.length()) {
                    editText.setFilters(setMaxLength(11 + length));
                    oldLetterNumber =  editTextValueStripped.length();
                    if (editTextValueStripped.length() == 11) return true;
                } else if (editTextValueStripped.startsWith("8") && editText.getText().toString().contains("-") && oldLetterNumber <= editTextValueStripped.length()) {
                    editText.setFilters(setMaxLength(11 + length));
                    oldLetterNumber =  editTextValueStripped.length();
                    if (editTextValueStripped.length() == 11) return true;
                } else if (editTextValueStripped.startsWith("+3") && editText.getText().toString().contains(" ") && oldLetterNumber <= editTextValueStripped.length()) {
                    editText.setFilters(setMaxLength(13 + length));
                    oldLetterNumber =  editTextValueStripped.length();
                    if (editTextValueStripped.length() == 13) return true;
                } else if (editTextValueStripped.startsWith("+3") && !editText.getText().toString().contains(" ") && oldLetterNumber <= editTextValueStripped.length()) {
                    editText.setFilters(setMaxLength(13 + length));
                    oldLetterNumber =  editTextValueStripped.length();
                    if (editTextValueStripped.length() == 13) return true;
                } else if (editTextValueStripped.startsWith("3") && !editText.getText().toString().contains(" ") && oldLetterNumber <= editTextValueStripped.length()) {
                    editText.setFilters(setMaxLength(12 + length));
                    oldLetterNumber =  editTextValueStripped.length();
                    if (editTextValueStripped.length() == 12) return true;
                } else{
                    editText.setFilters(setMaxLength(16));
                    oldLetterNumber =  editTextValueStripped.length();
                }
            } else{
                editText.setFilters(setMaxLength(16));
                oldLetterNumber =  editTextValueStripped.length();
                manualset = true;
            }

            // Reached whenever no branch hit its exact target length, so the text stays dark.
            return false;
        }

        /**
         * Returns a single-filter array; passing it to setFilters replaces every filter the field
         * had.
         */
        public InputFilter[] setMaxLength(int value){
            return new InputFilter[] {
                    new InputFilter.LengthFilter(value)
            };

        }
    }

    public CompoundEditText(Context context) {
        super(context);
    }

    public CompoundEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each flag defaults to true when the attribute is absent. Index 0 controls close, 1 dots
        // and 2 edit.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompoundEditText, 0, 0);
        Boolean showDots = a.getBoolean(1, true);
        Boolean showClose = a.getBoolean(0, true);
        Boolean showEdit = a.getBoolean(2, true);
        a.recycle();

        initElements(context);
        setButtonsVisibility(showDots, showClose, showEdit);
    }

    public CompoundEditText(Context context, Boolean showDots, Boolean showClose, Boolean showEdit) {
        super(context, null);
        initElements(context);

        setButtonsVisibility(showDots, showClose, showEdit);
    }

    public void setManualSet(boolean manualSet){
        this.manualset = manualSet;
    }

    private void initElements(Context context){
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById below can reach them.
        inflater.inflate(R.layout.partial_compound_edittext, this, true);

        editText = (AutoCompleteTextView) findViewById(R.id.edit_compound_text);
        editText.setOnClickListener(this);

        imgbtnDots = (ImageButton) findViewById(R.id.img_btn_dots);
        imgbtnClose = (ImageButton) findViewById(R.id.img_btn_close);
        imgbtnEdit = (ImageButton) findViewById(R.id.btn_edit);

        setFocusableEditText(false);
    }

    /**
     * A click listener is attached only to buttons that are shown. Calling this again with true
     * re-attaches the same listener, which has no extra effect.
     */
    public void setButtonsVisibility(Boolean showDots, Boolean showClose, Boolean showEdit){
        if(showDots) {
            imgbtnDots.setVisibility(VISIBLE);
            imgbtnDots.setOnClickListener(this);
        }
        else imgbtnDots.setVisibility(GONE);

        if(showClose) {
            imgbtnClose.setVisibility(VISIBLE);
            imgbtnClose.setOnClickListener(this);
        }
        else imgbtnClose.setVisibility(GONE);

        if(showEdit) {
            imgbtnEdit.setVisibility(VISIBLE);
            imgbtnEdit.setOnClickListener(this);
        }
        else imgbtnEdit.setVisibility(GONE);
    }

    public void addTextChangedListener(TextWatcher watcher){
        editText.addTextChangedListener(watcher);
    }

    /**
     * The comparison is exact, so a phone class combined with other flags takes the plain branch.
     * For phone input the result is a new Editable of stripped digits, and editing it does not
     * touch the field.
     */
    public Editable getText(){
        if(editText.getInputType() == InputType.TYPE_CLASS_PHONE) {
            Editable editable = new SpannableStringBuilder(PhoneNumberUtils.stripSeparators(editText.getText().toString()));
            return editable;
        } else {
            return editText.getText();
        }
    }

    public void setText(String text){
        editText.setText(text);
        // Moves the cursor to the end of the new text.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onClick(View v) {
        // Listener lists stay null until the first registration, hence the null checks. An id
        // outside these four is ignored.
        switch (v.getId()) {
            case R.id.edit_compound_text:
                if (listenersEditText != null)
                    for (EditTextClickListener listener : listenersEditText)
                        listener.onEditTextClickListener();
                break;
            case R.id.img_btn_dots:
                if (listenersEditItemClick != null)
                    for (DotsListener listener : listenersEditItemClick)
                        listener.onDots();
                break;
            case R.id.btn_edit:
                if (listenersEdit != null)
                    for (EditListener listener : listenersEdit)
                        listener.onEdit();
                break;
            case R.id.img_btn_close:
                if (listenersClear != null) {
                    for (ClearListener listener : listenersClear)
                        listener.onClear();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes only the watcher; the last length filter it set stays in place.
     */
    public void removeTextWatcher(){
        editText.removeTextChangedListener(textWatcherPhone);
    }

    public InputFilter[] setMaxLength(int value){
        return new InputFilter[] {
                new InputFilter.LengthFilter(value)
            };

    }

    public void setError(CharSequence error){
        editText.setError(error);
    }

    public void setImeOptions(int imeOptions){
        editText.setImeOptions(imeOptions);
    }

    /**
     * Each setOn... method appends, so repeated calls register several listeners that all fire.
     */
    public void setOnClearListener (ClearListener listener){
        if(listenersClear==null) listenersClear = new ArrayList<>();
        listenersClear.add(listener);
    }

    public void setOnDotsListener (DotsListener listener){
        if(listenersEditItemClick==null) listenersEditItemClick = new ArrayList<>();
        listenersEditItemClick.add(listener);
    }

    public void setOnEditListener (EditListener listener){
        if(listenersEdit==null) listenersEdit = new ArrayList<>();
        listenersEdit.add(listener);
    }

    @Override
    public void setOnFocusChangeListener (AutoCompleteTextView.OnFocusChangeListener listener){
        editText.setOnFocusChangeListener(listener);
    }

    public void setMultiLine(int lines){
        editText.setSingleLine(false);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        editText.setMinLines(lines);
        // The height is in raw pixels at 48 per line, so 3 lines gives 144 px. It needs the layout
        // params that inflation provides.
        editText.getLayoutParams().height = 48*lines;
    }

    public void setOnEditTextClickListener (EditTextClickListener listener){
        if(listenersEditText==null) listenersEditText = new ArrayList<>();
        listenersEditText.add(listener);
    }

    public void requestFocusEditText(){
        editText.requestFocus();
    }

    public void setFocusableEditText(boolean isFocusable){
        if(isFocusable) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
        } else {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        }
    }

    public void setEnabledEditText(boolean isEnabled){
        if(isEnabled) {
            editText.setEnabled(true);
            imgbtnDots.setEnabled(true);
            imgbtnClose.setEnabled(true);
            imgbtnEdit.setEnabled(true);
        } else {
            editText.setEnabled(false);
            imgbtnDots.setEnabled(false);
            imgbtnClose.setEnabled(false);
            imgbtnEdit.setEnabled(false);
        }
    }

    public void setHint(String hint){
        editText.setHint(hint);
    }

    public void setHint(int hint){
        editText.setHint(hint);
    }

    public void setTextSize(int textSize){
        editText.setTextSize(textSize);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener){
        editText.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Replaces all filters, including any cap set by the phone watcher. The watcher sets its own
     * cap again on the next text change.
     */
    public void setFilers(InputFilter[] filters){
        editText.setFilters(filters);
    }

    public int getInputType() {
        return editText.getInputType();
    }

    /**
     * The phone watcher is registered once for the phone type, however often this is called.
     * Other types remove it and cap text at 256 characters.
     */
    public void setInputType(int type) {
        editText.setInputType(type);

        if(type == InputType.TYPE_CLASS_PHONE){
            // A single lazily created instance is reused, so the removal below finds the one added
            // earlier.
            if(textWatcherPhone==null) textWatcherPhone = new TextWatcherPhone();
            editText.removeTextChangedListener(textWatcherPhone);
            editText.addTextChangedListener(textWatcherPhone);
        } else {
            if(textWatcherPhone!=null) editText.removeTextChangedListener(textWatcherPhone);
            // A non-phone type overrides any earlier filters with one 256-character cap.
            editText.setFilters(setMaxLength(256));
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        editText.setBackgroundColor(color);
    }

    public interface EditTextClickListener{
        void onEditTextClickListener();
    }

    public interface EditListener{
        void onEdit();
    }

    public interface DotsListener{
        void onDots();
    }

    public interface ClearListener{
        void onClear();
    }
}
