/*
 * Shows a screen with two tab views over a view pager of two empty fragments. initView calls
 * setupViews, which collects the tabs and fragments in matching order, attaches them through
 * TabPagerAdapter, and wires each tab's click. The field currentIndex is shared by the click
 * listeners and refreshTabs: a click stores its tab's index, moves the pager there and updates
 * which tab is highlighted.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.widget.scollpage.NoScrollViewPager;

import adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class aExamplePageActivity extends BaseAppCompatActivity {
    private NoScrollViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Index of the shown page and the highlighted tab; it starts at 0, so the first tab and the
     * first fragment are active on open.
     */
    private int currentIndex = 0;
    /**
     * Matched by position with tabViews: tab i shows fragment i, so both lists must keep the same
     * size and order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<View> tabViews = new ArrayList<>();


    /**
     * Opens this screen from the given activity without any extras.
     */
    public static void start(Activity activity) {
        Intent i = new Intent();
        i.setClass(activity, aExamplePageActivity.class);
        activity.startActivity(i);
    }


    /**
     * 刷新选项卡状态
     */
    private void refreshTabs() {
        // Selects the tab at currentIndex and clears every other tab; with currentIndex 1, tv1
        // gets false and tv2 gets true.
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(currentIndex == i);
        }
    }

    /**
     * 初始化分页页面
     */
    private void setupViews() {
        viewPager = findViewById(R.id.viewPager);
        tabViews.add(findViewById(R.id.tv1));
        tabViews.add(findViewById(R.id.tv2));
        fragments.add(new Fragment());
        fragments.add(new Fragment());
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count (2 here), so both pages stay alive and switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        refreshTabs();
        viewPager.setCurrentItem(currentIndex);
        // 指定分页标签点击事件
        for (int i = 0; i < tabViews.size(); i++) {
            // The listener needs a final copy of the loop index to know which page its tab opens.
            final int index = i;
            tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentIndex = index;
                    viewPager.setCurrentItem(currentIndex);
                    refreshTabs();
                }
            });
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // setupViews runs before the status bar is styled; the content views must exist before
        // findViewById is used on them.
        setupViews();
        setStatusBar(true, R.color.transparent_base);
    }

    @Override
    public void onEvent(String title) {

    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_public_fragment_page;
    }


}
