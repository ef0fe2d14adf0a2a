package com.youth.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the youth Banner library's page animations (the library is not to be had here):
 * DEFAULT slides the pages as they are.
 */
public class BannerDefaults {

    public static final ViewPager.PageTransformer DEFAULT = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
        }
    };
}
