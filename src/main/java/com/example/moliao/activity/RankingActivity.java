/*
 * Shows wealth and charm rankings in a pager, plus three title views whose choice is shared
 * through a static field. setupViews builds the tab views and the fragments in matching order, so
 * tab i shows page i, and refreshTabSelection marks only the tab at currentIndex as selected.
 * Tapping a title runs noFastClick, which stores 0, 1 or 2 in currentTab and posts
 * "FRAGMENT_CLICK_RANKING" so listeners can read the new choice. The pager is passed to
 * UiHelper.release when the activity is destroyed.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.widget.scollpage.NoScrollViewPager;

import adapter.TabPagerAdapter;

import fragment.WealthRankingFragment;
import fragment.CharmRankingFragment;

import org.greenrobot.eventbus.EventBus;

import ui.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends BaseAppCompatActivity {

    /**
     * Static, so listeners of the posted event can read the chosen title without a reference to
     * this activity. It holds 0, 1 or 2 for tvTitle0, tvTitle1 and tvTitle2, and setupViews resets
     * it to 0.
     */
    public static int currentTab = 0;

    private NoScrollViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Index into both tabViews and fragments, so it must stay between 0 and 1.
     */
    private int currentIndex = 0;
    private List<Fragment> fragments = new ArrayList<>();
    private List<View> tabViews = new ArrayList<>();

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RankingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ranking_fragment_page;
    }
    //初始化标题Tab与Fragment页面
    private void setupViews() {
        viewPager = findViewById(R.id.viewPager);

        //绑定标题Tab
        tabViews.add(findViewById(R.id.tv1));
        tabViews.add(findViewById(R.id.tv2));

        //绑定Fragment
        fragments.add(new WealthRankingFragment());
        // Wealth is page 0 and charm is page 1, matching tv1 and tv2 added above; reordering one
        // list without the other would pair each tab with the wrong page.
        fragments.add(new CharmRankingFragment());
        //设置适配器
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With two fragments the limit is 2, which keeps both pages alive so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        //刷新标题Tab的选中状态
        refreshTabSelection();
        //设置当前显示的Fragment
        viewPager.setCurrentItem(currentIndex);

        //标题Tab的点击事件监听
        for (int i = 0; i < tabViews.size(); i++) {
            // A final copy of the loop index, so each listener keeps its own value (0 for tv1, 1
            // for tv2) instead of the loop's final count.
            final int index = i;
            tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentIndex = index;
                    //切换Fragment
                    viewPager.setCurrentItem(currentIndex);
                    //刷新标题Tab
                    refreshTabSelection();
                }
            });
        }

        // Each setup starts on the first title, matching the selected state given to tvTitle0 on
        // the next line.
        currentTab = 0;
        findViewById(R.id.tvTitle0).setSelected(true);
        // The activity itself is the listener for the three titles; noFastClick handles their ids.
        findViewById(R.id.tvTitle0).setOnClickListener(this);
        findViewById(R.id.tvTitle1).setOnClickListener(this);
        findViewById(R.id.tvTitle2).setOnClickListener(this);

    }
    //刷新标题Tab
    private void refreshTabSelection() {
        for (int i = 0; i < tabViews.size(); i++) {
            if (tabViews.get(i) instanceof TextView) {
                TextView tv = (TextView) tabViews.get(i);
            }
            // Only the tab at currentIndex is selected; with currentIndex 1, tv1 becomes
            // unselected and tv2 selected.
            tabViews.get(i).setSelected(currentIndex == i);
        }
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        setupViews();

        findViewById(R.id.layout_nav_bar1).setBackgroundResource(R.color.white_base);
        setStatusBar(true, R.color.transparent_base);
    }

    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);
        // Each case selects one title, clears the other two and stores its index. All three post
        // the same string, so receivers tell the titles apart only by reading currentTab.
        switch (view.getId()) {
            case R.id.tvTitle0:
                findViewById(R.id.tvTitle0).setSelected(true);
                findViewById(R.id.tvTitle1).setSelected(false);
                findViewById(R.id.tvTitle2).setSelected(false);
                currentTab = 0;
                // The post comes after currentTab is set, so any receiver reading the field sees
                // the new value.
                EventBus.getDefault().post("FRAGMENT_CLICK_RANKING");
                break;
            case R.id.tvTitle1:
                findViewById(R.id.tvTitle0).setSelected(false);
                findViewById(R.id.tvTitle1).setSelected(true);
                findViewById(R.id.tvTitle2).setSelected(false);
                currentTab = 1;
                EventBus.getDefault().post("FRAGMENT_CLICK_RANKING");
                break;
            case R.id.tvTitle2:
                findViewById(R.id.tvTitle0).setSelected(false);
                findViewById(R.id.tvTitle1).setSelected(false);
                findViewById(R.id.tvTitle2).setSelected(true);
                currentTab = 2;
                EventBus.getDefault().post("FRAGMENT_CLICK_RANKING");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiHelper.release(viewPager);
    }

    @Override
    public void onEvent(String s) {
    }
}
