/*
 * Limits a TextView to text that matches, or could still grow into, a chosen regular expression,
 * and tints its background to show whether the current text is a full match.
 */
package np.ua.awis_mobile.util.text_watcher;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.annotation.StringDef;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import np.ua.awis_mobile.R;

public class TextViewCustomWatcher {

    public static void addInputTypeFilter(Context context, TextView view, @RegexpType String regex) {
        PartialRegexInputFilter regexInputFilter = new PartialRegexInputFilter(regex);
        // setFilters replaces any filters the view already had, such as a length limit.
        view.setFilters(new InputFilter[]{regexInputFilter});
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The input filter lets prefixes through, so the full match is checked here: with
                // PHONE_REGEX, "38012" stays tinted primary, while "380" followed by nine digits
                // turns green_dark.
                if (editable.toString().matches(regex)) {
                    // mutate keeps the tint from spreading to other views that share the same
                    // background drawable.
                    view.getBackground().mutate().setColorFilter(ContextCompat.getColor(context, R.color.green_dark), PorterDuff.Mode.SRC_ATOP);
                } else {
                    view.getBackground().mutate().setColorFilter(ContextCompat.getColor(context, R.color.primary), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
    }

    public static final String PHONE_REGEX = "380\\d{9}";


    @Retention(RetentionPolicy.SOURCE)
    @StringDef({PHONE_REGEX})
    public @interface RegexpType {

    }
}
