/*
 * Pages through a list of image URLs in a ViewPager2, with a row of dot views that marks the
 * current page. start wraps one URL into a one-item list, and startWithUrls passes the list and
 * the first position as extras. initView reads them, finishes on an empty list, builds the adapter
 * and one dot per URL, then jumps to the given position and releases the postponed enter
 * transition after 300 ms. The pageChangeListener keeps the dots in step with the pager, and
 * tapping any image closes the page through finishAfterTransition.
 */
package com.vd.mediaz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.mediaz.R;
import com.vd.mediaz.widge.ImageViewPoint;

import adapter.BaseRecyclerAdapter;

import ui.UiHelper;

import logging.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览列表
 */
public class PublicPageImageActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ArrayList<CharSequence> imageUrls;
    private ViewPager2 viewPager;
    private int position = 0;
    private LinearLayout pointLayout;

    /**
     * @param url      要查看的图片地址
     */
    public static void start(Activity activity, String url, Bundle bundle) {
        // A single URL becomes a one-item list opened at index 0.
        ArrayList<CharSequence> urls = new ArrayList<CharSequence>();
        urls.add(url);
        startWithUrls(activity, urls, 0, bundle);
    }

    /**
     * Selects the dot whose index equals position and deselects the rest; an index outside
     * 0..pointViews.size()-1 leaves every dot unchanged.
     */
    private void updatePoints(int position) {
        if (position < pointViews.size() && position >= 0) {
            for (int i = 0; i < pointViews.size(); i++) {
                pointViews.get(i).setSelected(position == i);
            }
        }
    }

    /**
     * @param urls 要查看的图片地址列表
     * @param pos  初始显示的位置
     */
    public static void startWithUrls(Activity activity, ArrayList<CharSequence> urls, int pos, Bundle bundle) {
        Intent intent = new Intent(activity, PublicPageImageActivity.class);
        intent.putCharSequenceArrayListExtra("urls", urls);
        intent.putExtra("position", pos);
        activity.startActivity(intent, bundle);
    }

    /**
     * Created once by setupAdapter; a later call only refreshes it.
     */
    private BaseRecyclerAdapter<CharSequence> adapter;

    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseRecyclerAdapter<CharSequence>(getActivity(), R.layout.md_item_imgs_show_view, imageUrls) {
                @Override
                public void bindItem(View itemView, CharSequence item) {
                    ImageView imageView = itemView.findViewById(R.id.imgCover);
                    // The transition name is "imgPortrait" plus the list index, for example
                    // "imgPortrait2" for the third URL; a duplicate URL gets the index of its
                    // first match.
                    imageView.setTransitionName("imgPortrait" + imageUrls.indexOf(item));
                    if (!TextUtils.isEmpty(item)) {
                        UiHelper.loadImage(getActivity(), imageView, item.toString());
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on the image closes the preview, playing the shared-element
                            // return transition.
                            ActivityCompat.finishAfterTransition(getActivity());
                        }
                    });
                }
            };
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Checks that the page index lies within the URL list before the dots are updated.
            if (position < imageUrls.size()) {
                updatePoints(position);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_page_images;
    }

    /**
     * Clears both the list and the layout first, so repeated calls leave exactly count dots.
     */
    private void initPoints(int count) {
        pointViews.clear();
        pointLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageViewPoint point = new ImageViewPoint(getActivity());
            pointViews.add(point);
        }
        for (int i = 0; i < pointViews.size(); i++) {
            pointLayout.addView(pointViews.get(i));
        }
    }

    private final List<View> pointViews = new ArrayList<>();

    @Override
    public void initView(Bundle savedInstanceState) {
        imageUrls = getIntent().getCharSequenceArrayListExtra("urls");
        position = getIntent().getIntExtra("position", 0);
        setStatusBar(true, R.color.transparent_base);
        if (imageUrls == null || imageUrls.isEmpty()) {
            UiHelper.showToast("图片路径不存在");
            finish();
            return;
        }
        postponeEnterTransition();
        LogUtil.log("imgUrl:" + imageUrls.size());
        viewPager = findViewById(R.id.viewPager2);
        pointLayout = findViewById(R.id.pointLayout);
        // The adapter is only built when the entry at the start position is non-empty; otherwise
        // the pager has no adapter, though the dots are still drawn.
        if (imageUrls.get(position) != null && !TextUtils.isEmpty(imageUrls.get(position))) {
            setupAdapter();
        }
        initPoints(imageUrls.size());
        updatePoints(position);
        viewPager.setOffscreenPageLimit(2);
        viewPager.registerOnPageChangeCallback(pageChangeListener);
        // Passing false jumps straight to the start position without a scroll animation, before
        // the delayed transition release.
        viewPager.setCurrentItem(position, false);
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                PublicPageImageActivity.this.startPostponedEnterTransition();
            }
        }, 300);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiHelper.release(viewPager);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The page finishes whenever it stops, so leaving it, for example for the home screen,
        // closes the preview instead of keeping it in the back stack.
        finish();
    }

    @Override
    public void onEvent(String message) {

    }
}
