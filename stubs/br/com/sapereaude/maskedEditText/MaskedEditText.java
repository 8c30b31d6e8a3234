/*
 * Stand-in for the MaskedEditText library (br.com.sapereaude.maskedEditText), written from its caller
 * ValidateDocumentActivity and its layout. The layout gives the mask in the attribute app:mask
 * (declared in res/values/attrs_stubs.xml), e.g. "##-##-####": each '#' takes one typed digit and
 * other characters are put in between as the digits arrive, so typing 05031990 shows and reads
 * back (getText) as "05-03-1990". With no mask the field is a plain edit text.
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskedEditText extends AppCompatEditText {
    private static final char DIGIT = '#';

    private String mMask;
    private boolean mFormatting;

    public MaskedEditText(Context context) {
        super(context);
        init(null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("mask".equals(attrs.getAttributeName(i))) mMask = attrs.getAttributeValue(i);
            }
        }
        if (mMask == null || mMask.isEmpty()) return;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mFormatting) return;
                String masked = applyMask(s.toString());
                if (!masked.contentEquals(s)) {
                    mFormatting = true;
                    s.replace(0, s.length(), masked);
                    mFormatting = false;
                }
            }
        });
        Editable current = getText();
        if (current != null && current.length() > 0) setText(current.toString());
    }

    /** The typed digits laid into the mask, up to the last digit given. */
    private String applyMask(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) digits.append(text.charAt(i));
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mMask.length() && next < digits.length(); i++) {
            char m = mMask.charAt(i);
            out.append(m == DIGIT ? digits.charAt(next++) : m);
        }
        return out.toString();
    }
}
