package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.loader.BannerImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the youth Banner library's Banner (the library is not to be had here; the app calls
 * its members by scrambled names, kept as called): pages of pictures that the app's loader fills,
 * turning by themselves, with a row of dots for the page shown.
 */
public class Banner extends FrameLayout {

    private final ViewPager pager;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * No touch is watched here, so the pages keep turning while the user holds or drags a page.
     * The library's banner pauses its turning while it is touched.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // When the last page is shown, the next turn sets page 0 with an ordinary
                // setCurrentItem, so the pager slides back across every page. The library's banner
                // keeps turning forward in an endless loop instead.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
            }
            handler.postDelayed(this, delay);
        }
    };
    private List<?> images = new ArrayList<>();
    private BannerImageLoader loader;
    private int delay = 2000;
    private boolean autoPlay = true;
    private boolean showDots;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mark(position);
            }
        });
    }

    /** The items to show, one a page. */
    public Banner ddded(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner ddddf1(ViewPager.PageTransformer transformer) {
        pager.setPageTransformer(true, transformer);
        return this;
    }

    /** Milliseconds a page stays. */
    public Banner dddd11(int delay) {
        this.delay = delay;
        return this;
    }

    public Banner ddddfe(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /** 1: dots for the pages; otherwise none. */
    public Banner dddd1(int style) {
        showDots = style == 1;
        return this;
    }

    /** Where the dots sit: 5 left, 6 centre, 7 right. */
    public Banner dddedd(int gravity) {
        ((LayoutParams) dots.getLayoutParams()).gravity = Gravity.BOTTOM
                | (gravity == 5 ? Gravity.LEFT : gravity == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        return this;
    }

    public Banner ddde(BannerImageLoader loader) {
        this.loader = loader;
        return this;
    }

    /** Shows the items from the first and starts turning. */
    public Banner dddeef() {
        dots.removeAllViews();
        for (int i = 0; showDots && i < images.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.WHITE);
            dot.setBackground(shape);
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            dots.addView(dot, params);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView page = new ImageView(container.getContext());
                loader.displayImage(container.getContext(), images.get(position), page);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(0);
        handler.removeCallbacks(turn);
        mark(0);
        if (autoPlay) {
            handler.postDelayed(turn, delay);
        }
        return this;
    }

    /** The dot of the page shown is white, the others pale. */
    private void mark(int page) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).getBackground().setAlpha(i == page ? 255 : 110);
        }
    }

    /** Stops turning, for good. */
    public void ddddff() {
        handler.removeCallbacks(turn);
    }
}
