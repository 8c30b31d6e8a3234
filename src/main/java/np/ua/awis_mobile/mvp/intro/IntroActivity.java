/*
 * Shows a swipeable intro screen whose pages are built from three parallel resource arrays of
 * icons, titles and hints, all indexed by page position. A circle indicator follows the pager. A
 * scroll listener blends the background colour between neighbouring pages, and a page transformer
 * fades and slides each page's image and texts. The close button appears only on the last page. On
 * creation the app's version name goes to the presenter to be saved. createPresenter relies on
 * injector, which setupActivityComponent builds from the app component.
 */
package np.ua.awis_mobile.mvp.intro;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.intro.CirclePageIndicator;
import np.ua.awis_mobile.custom.intro.ColorShades;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.ui.base.BaseViewStateMvpActivity;
import np.ua.awis_mobile.ui.viewstate.CommonViewStateRestoreAble;

public class IntroActivity extends BaseViewStateMvpActivity<IntroView, IntroPresenter> implements IntroView {

    private static final String TAG = "IntroActivity";

    /**
     * Bundle key under which isSliderAnimation is saved in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String SAVING_STATE_SLIDER_ANIMATION = "SliderAnimationSavingState";
    private EventsComponent injector;
    private Button mBtnClose;
    /**
     * While true, setAlpha and setTranslationX do nothing, so the page transformer leaves every
     * view as it is.
     */
    private boolean isSliderAnimation = false;
    /**
     * Kept so onPageSelected can compare the selected position with the page count.
     */
    private ViewPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on; older releases keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_intro);

        ViewPager pager = findViewById(R.id.pager);
        // The adapter reads all three arrays at the same position and takes its page count from
        // the icon array, so the title and hint arrays need at least that many entries.
        pager.setAdapter(mAdapter = new ViewPagerAdapter(R.array.intro_icons, R.array.intro_titles, R.array.intro_hints));

        CirclePageIndicator pageIndicator = findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);

        mBtnClose = findViewById(R.id.btn_close);
        // Tapping close ends the intro; onPageSelected decides when the button can be seen.
        mBtnClose.setOnClickListener(v -> finish());

        // for fade animation
        pager.setPageTransformer(true, new CustomPageTransformer());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The background view and colour array are looked up again on every scroll
                // callback.
                View MEEView = findViewById(R.id.landing_backgrond);
                int[] colors = getResources().getIntArray(R.array.intro_landing_bg);
                ColorShades shades = new ColorShades();
                // The modulo wraps both indexes, so there can be fewer colours than pages.
                // Example: with 3 colours at position 2 and offset 0.4, the shade runs from
                // colors[2] towards colors[0] at 0.4.
                shades.setFromColor(colors[position % colors.length])
                        .setToColor(colors[(position + 1) % colors.length])
                        .setShade(positionOffset);
                MEEView.setBackgroundColor(shades.generate());
            }

            @Override
            public void onPageSelected(int position) {
                // Visible only on the last page: with 4 pages, only position 3 shows the button.
                mBtnClose.setVisibility(position == mAdapter.getCount() - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // If the package lookup fails, the error is only logged and no version name is saved.
        try {
            final PackageInfo pInfo = Application.getInstance().getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            // save version name to prefs
            presenter.setAlreadySawTip(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "onCreate: ", e);
        }
    }

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        // The component is kept in a field because createPresenter needs it to inject the
        // presenter.
        injector = DaggerEventsComponent.builder()
                .appComponent(appComponent)
                .build();
    }

    @NonNull
    @Override
    public ViewState<IntroView> createViewState() {
        return new CommonViewStateRestoreAble<IntroView>();
    }

    /**
     * A fresh view state is set to show the form.
     */
    @Override
    public void onNewViewStateInstance() {
        ((CommonViewStateRestoreAble) viewState).setShowForm();
    }

    /**
     * Alpha is applied only from Honeycomb on and only while isSliderAnimation is false.
     */
    private void setAlpha(View view, float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isSliderAnimation)
            view.setAlpha(alpha);
    }

    private void setTranslationX(View view, float translationX) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isSliderAnimation)
            view.setTranslationX(translationX);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null bundle is passed straight to super without saving the flag.
        if (outState != null) {
            outState.putBoolean(SAVING_STATE_SLIDER_ANIMATION, isSliderAnimation);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds one page per entry of the icon array, filling it from the icon, title and hint at the
     * same position.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private int iconResId;
        private int titleArrayResId;
        /**
         * Resource id of the string array holding the hint texts.
         */
        private int titleHint;

        ViewPagerAdapter(int icons, int titles, int titleHint) {
            this.iconResId = icons;
            this.titleArrayResId = titles;
            this.titleHint = titleHint;
        }

        @Override
        public int getCount() {
            // The count is the length of the icon array.
            return getResources().getIntArray(iconResId).length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The TypedArray is recycled as soon as the drawable is read, because it is not used
            // again.
            TypedArray icons = getResources().obtainTypedArray(iconResId);
            Drawable icon = icons.getDrawable(position);
            icons.recycle();
            // A title or hint array shorter than the icon array throws
            // ArrayIndexOutOfBoundsException here.
            String title = getResources().getStringArray(titleArrayResId)[position];
            String hint = getResources().getStringArray(titleHint)[position];
            // The layout is inflated without attaching and then added by hand. The returned view
            // is the key object that isViewFromObject compares.
            View itemView = getLayoutInflater().inflate(R.layout.item_intro, container, false);
            ImageView imageView = itemView.findViewById(R.id.landing_img_slide);
            TextView txtTitle = itemView.findViewById(R.id.landing_txt_title);
            TextView txtHint = itemView.findViewById(R.id.landing_txt_hint);
            imageView.setImageDrawable(icon);
            txtTitle.setText(title);
            txtHint.setText(hint);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key object is the inflated page view itself, so it is removed directly.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity works because instantiateItem returns the page view as its key.
            return view == object;
        }
    }

    public class CustomPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // position is 0 for the centred page, -1 for a page one width to the left and 1 for a
            // page one width to the right.
            int pageWidth = page.getWidth();
            View slideImage = page.findViewById(R.id.landing_img_slide);
            View slideHintText = page.findViewById(R.id.landing_txt_hint);
            View slideTitleText = page.findViewById(R.id.landing_txt_title);
            // Pages more than one width away are left unchanged.
            if (position < -1) {
                // before page
            } else if (position <= 0) {
                // [-1,0]  (0 page shown, -1 page to left)
                setTranslationX(page, -position * pageWidth);
                // The page translation of -position * pageWidth cancels the pager's own shift, so
                // the page frame and image stay put while the texts slide and fade. Example: at
                // -0.5 with width 1000, the page moves +500, the texts move -500 and the alpha is
                // 0.5. Only the hint is null-checked; the title is assumed to be present alongside
                // it.
                if (slideHintText != null) {
                    setTranslationX(slideHintText, pageWidth * position);
                    setTranslationX(slideTitleText, pageWidth * position);
                    setAlpha(slideHintText, position + 1);
                    setAlpha(slideTitleText, position + 1);
                }
                // The image only fades. It takes no translation of its own, so it stays where the
                // page is.
                if (slideImage != null) {
                    setAlpha(slideImage, position + 1);
                }

            } else if (position <= 1) {
                // (0,1] (0 page shown, 1 page to right)
                setTranslationX(page, -position * pageWidth);
                // Mirror of the left case. Example: at 0.25 with width 1000, the page moves -250,
                // the texts move +250 and the alpha is 0.75.
                if (slideHintText != null) {
                    setTranslationX(slideHintText, pageWidth * position);
                    setTranslationX(slideTitleText, pageWidth * position);
                    setAlpha(slideHintText, 1 - position);
                    setAlpha(slideTitleText, 1 - position);
                }
                if (slideImage != null) {
                    setAlpha(slideImage, 1 - position);
                }

            } else {
                // after other
            }
        }
    }

    @Override
    public IntroPresenter createPresenter() {
        // injector must already be set by setupActivityComponent, otherwise this call throws
        // NullPointerException.
        IntroPresenter p = new IntroPresenter();
        injector.inject(p);
        return p;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The flag defaults to false when the key is absent.
            isSliderAnimation = savedInstanceState.getBoolean(SAVING_STATE_SLIDER_ANIMATION, false);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}
