/*
 * Auto-complete field that reports debounced text changes as Rx observables, fills its dropdown
 * from ListViewPresentation lists, and tints its background by whether it holds a confirmed
 * answer. Text changes pass through a 500 ms debounce, become strings, go through a caller filter,
 * and finally through a filter that drops the change caused by setTextWithoutNotify.
 * mPreviousTextSize and mIsAutoSet are shared by those filters and the text setters.
 * mIsViewContainRightAnswer is set by the filters and setters and read in onDraw to pick a
 * background. The tinted backgrounds are built in onAttachedToWindow, so they exist before any
 * draw.
 */
package np.ua.awis_mobile.util.auto_complete_text_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import np.ua.awis_mobile.R;

import rx.Observable;
import rx.functions.Func1;

public class AutoCompleteTextViewCustom extends AppCompatAutoCompleteTextView {
    /**
     * Milliseconds, used both as the debounce window and as the delay before the dropdown opens.
     */
    private static final int DELAY = 500;
    private static final int VIEW_STATE_DEFAULT = 0;
    private static final int VIEW_STATE_RIGHT = 1;
    private static final int VIEW_STATE_WRONG = 2;

    /**
     * The view's own background, mutated so that the tinted copies below are built from a state of
     * its own.
     */
    private Drawable mDrawableBackground;
    /**
     * Length of the last text accepted by getTextChangeObservable or set by setTextWithoutNotify;
     * a shorter new text counts as a deletion.
     */
    private int mPreviousTextSize = 0;
    /**
     * Wanted state: true once a right answer is set, false after a deletion or setWrongSelected.
     */
    private boolean mIsViewContainRightAnswer;
    /**
     * Drawn state, so onDraw switches to the right tint only on a transition.
     */
    private boolean mIsCurrentStateRightAnswer;
    private Drawable mBackgroundWrong;
    private Drawable mBackgroundRight;
    private Drawable mBackgroundDefault;
    /**
     * One-shot flag that makes the next change reaching the last filter be dropped.
     */
    private boolean mIsAutoSet;
    /**
     * One shared Runnable instance, so removeCallbacks can cancel every queued dropdown show.
     */
    private final Runnable mShowDropDown = this::showDropDown;


    public AutoCompleteTextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) return;

        mDrawableBackground = getBackground().mutate();
        // Each tinted copy is a separate drawable from the same constant state, so the three
        // colour filters do not overwrite one another.
        mBackgroundDefault = mDrawableBackground.getConstantState().newDrawable();
        mBackgroundDefault.setColorFilter(ContextCompat.getColor(getContext(), R.color.accent), PorterDuff.Mode.SRC_ATOP);

        mBackgroundRight = mDrawableBackground.getConstantState().newDrawable();
        mBackgroundRight.setColorFilter(ContextCompat.getColor(getContext(), R.color.green_dark), PorterDuff.Mode.SRC_ATOP);

        mBackgroundWrong = mDrawableBackground.getConstantState().newDrawable();
        mBackgroundWrong.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary), PorterDuff.Mode.SRC_ATOP);

        setBackgroundViewState(VIEW_STATE_DEFAULT);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A dropdown still waiting for its delay must not open on a view that left the screen.
        removeCallbacks(mShowDropDown);
    }

    public Observable<String> geTextChangeObservableWithBackPress() {
        // Lets every change through, deletions included; only the auto-set filter can still drop
        // one.
        return getCommonObservable(s -> true);
    }

    /**
     * Drops changes that shorten the text. For example, with a previous size of 5 and new text
     * "abcd", 5 > 4 marks a deletion, clears the right-answer flag and rejects the change; the
     * size becomes 4, so typing "abcde" again passes.
     */
    public Observable<String> getTextChangeObservable() {
        return getCommonObservable(s -> {
            boolean isBackPressed = mPreviousTextSize > s.length();
            mPreviousTextSize = s.length();
            if (isBackPressed) mIsViewContainRightAnswer = false;
            return !isBackPressed;
        });
    }

    /**
     * A burst of edits within 500 ms yields one emission with the last text. delImpl runs before
     * the auto-set check, so if it rejects a change, mIsAutoSet stays set for the next one.
     */
    public Observable<String> getCommonObservable(Func1<String, Boolean> delImpl) {
        return RxTextView
                .textChanges(this)
                .debounce(DELAY, TimeUnit.MILLISECONDS) // default Scheduler is Computation
                .map(CharSequence::toString)
                .filter(delImpl)
                .filter((s) -> {
                    if (mIsAutoSet) {
                        mIsAutoSet = false;
                        return false;
                    } else return true;
                });
    }

    public void setTextWithoutNotify(String text) {
        // Set before super.setText so the change this causes is the one the last filter discards.
        mIsAutoSet = true;
        // Keeping the size in step with the new text stops getTextChangeObservable from reading a
        // programmatic shorter text as a deletion.
        mPreviousTextSize = TextUtils.isEmpty(text) ? 0 : text.length();
        super.setText(text);
    }

    public void setTextRightWithoutNotify(String text) {
        setTextWithoutNotify(text);
        // Moves the cursor to the end of the new text.
        setSelection(getText().length());
        setRightSelected();
    }

    public <T extends ListViewPresentation> void setListToView(List<T> data) {
        int[] to = new int[]{android.R.id.text1};
        // Inside this class, AutoCompleteArrayAdapter is the nested class below, not the package's
        // top-level one.
        AutoCompleteArrayAdapter adapter = new AutoCompleteArrayAdapter<T>(getContext(), android.R.layout.simple_list_item_1, data, to);
        // An empty list gets one "not found" placeholder row, marked so that it is clickable.
        if (data.size() == 0) {
            adapter.add(new EmptyListViewImpl(getContext()));
            adapter.setEmptyList(true);
        }
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Filtering starts after one typed character.
        setThreshold(1);
        showDropDownList();
    }

    public <T extends ListViewPresentation> T getItem(int position) {
        // Unchecked cast: T is whatever the caller expects, and a mismatch fails where the result
        // is used. The position indexes the adapter's current filtered list.
        return ((AutoCompleteArrayAdapter<T>) getAdapter()).getObjectByPosition(position);
    }

    private void showDropDownList() {
        // Each call queues another show; onDetachedFromWindow removes them all.
        postDelayed(mShowDropDown, DELAY);
    }

    public void setDefaultBackGround() {
        // Replaces the tinted drawable with a plain colour until onDraw sets a tint again.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setRightSelected() {
        mIsViewContainRightAnswer = true;
    }

    public void setWrongSelected() {
        mIsViewContainRightAnswer = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;

        // Because the flag starts false, the first draw already replaces the default tint with the
        // wrong one.
        if (mIsViewContainRightAnswer && !mIsCurrentStateRightAnswer) {
            mIsCurrentStateRightAnswer = true;
            setBackgroundViewState(VIEW_STATE_RIGHT);
        }
        // Runs on every draw while the flag is false; setBackgroundView skips the call when that
        // drawable is already set.
        if (!mIsViewContainRightAnswer) {
            mIsCurrentStateRightAnswer = false;
            setBackgroundViewState(VIEW_STATE_WRONG);
        }
    }

    private void setBackgroundViewState(@ViewState int state) {
        switch (state) {
            case VIEW_STATE_DEFAULT:
                setBackgroundView(mBackgroundDefault);
                break;
            case VIEW_STATE_RIGHT:
                setBackgroundView(mBackgroundRight);
                break;
            case VIEW_STATE_WRONG:
                setBackgroundView(mBackgroundWrong);
                break;
        }
    }

    private void setBackgroundView(Drawable background) {
        // Drawable does not override equals, so this is an identity check. It stops setBackground,
        // which redraws the view, from running again on every onDraw.
        if (!getBackground().equals(background)) setBackground(background);
    }

    /**
     * Same row binding as the top-level adapter; setListToView builds this one and getItem casts
     * to it.
     */
    public static class AutoCompleteArrayAdapter<T extends ListViewPresentation> extends ArrayAdapter<T> {
        static class ViewHolder {
            TextView firstLine;
        }

        private boolean isEmptyList;
        private int layoutRes;
        private final int[] to;

        AutoCompleteArrayAdapter(Context context, int textViewResId, List<T> objects, int[] to) {
            super(context, textViewResId, objects == null ? new ArrayList<T>() : objects);
            layoutRes = textViewResId;
            this.to = to;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
                holder.firstLine = convertView.findViewById(to[0]);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();
            convertView.setClickable(isEmptyList);
            T object = getItem(position);
            holder.firstLine.setText(object.getFirstLinePresentation());
            return convertView;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        public T getObjectByPosition(int position) {
            return getItem(position);
        }

        public void setEmptyList(boolean emptyList) {
            isEmptyList = emptyList;
        }

    }

    /**
     * Source-only IntDef, so lint checks that setBackgroundViewState gets one of the three
     * constants.
     */
    @IntDef({VIEW_STATE_DEFAULT, VIEW_STATE_RIGHT, VIEW_STATE_WRONG})
    @Retention(RetentionPolicy.SOURCE)
    @interface ViewState {}
}
