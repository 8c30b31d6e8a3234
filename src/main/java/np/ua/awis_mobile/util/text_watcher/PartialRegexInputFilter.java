package np.ua.awis_mobile.util.text_watcher;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filter that limits the input according to given regular expression. An edit is rejected
 * if the resulting text neither matches the regular expression nor could still match it
 * with further input.
 */
public class PartialRegexInputFilter implements InputFilter {
    /**
     * Regular expression that defines what input is valid
     */
    private Pattern mPattern;

    /**
     * Construct new partial regular expression input filter for the given
     * regular expression.
     *
     * @param regex regular expression to determine what input is valid
     */
    public PartialRegexInputFilter(String regex) {
        mPattern = Pattern.compile(regex);
    }

    /**
     * Returns null (input unchanged) if the resulting text matches or may still match mPattern,
     * returns blank otherwise
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Calculate replaced new string
        String newVal =
                dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length()).toString();

        // The candidate text is dest with the range [dstart, dend) replaced by source[start, end).
        // Deletions are checked the same way.
        Matcher matcher = mPattern.matcher(newVal);

        // If the new text matches or is a possible prefix of a match, input is accepted
        if (matcher.matches() || matcher.hitEnd()) {
            // hitEnd() is true when the matcher ran out of input, so more characters could still
            // complete a match. With "380\\d{9}", "3801" is kept, but "4" fails at its first
            // character and is dropped.
            return null;
        }

        // Otherwise the inserted text is dropped
        return "";
    }
}
