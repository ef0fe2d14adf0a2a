/*
 * Lets the user set match filters for age range, distance and gender, saving each change to
 * PrefKeys as soon as it is made. The "flag" extra sets `type`, which decides whether the distance
 * section is shown and set up, and which refresh event is sent. Gender taps go through noFastClick
 * into selectGender. Slider moves go through the TwoSeekBar listeners. The title-bar confirm
 * button only broadcasts a refresh string on EventBus and closes the screen, because the values
 * are already stored by then.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.view.TwoSeekBar;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import config.PrefKeys;

import org.greenrobot.eventbus.EventBus;

public class ScreeningActivity extends BaseAppCompatActivity {
    private TwoSeekBar seekerOld;// 年龄拖动条
    private TwoSeekBar seekerDis;// 距离拖动条
    private TextView tvGender0;// 性别选项
    private TextView tvGender1;// 性别选项
    private TextView tvGender2;// 性别选项
    private View layoutDistance;// 距离布局
    /**
     * Defaults to 1 and is replaced by the "flag" extra in initView. Values 0 and 1 turn on the
     * distance section, and the value becomes the suffix of the refresh event.
     */
    private int type = 1;// 筛选类别

    public static void start(Activity activity, int flag) {
        Intent intent = new Intent();
        intent.setClass(activity, ScreeningActivity.class);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_screen_set;
    }

    @Override
    public void onEvent(String action) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        seekerOld = findViewById(R.id.seekerOld);
        seekerDis = findViewById(R.id.seekerDis);
        tvGender0 = findViewById(R.id.tvGender0);
        tvGender1 = findViewById(R.id.tvGender1);
        tvGender2 = findViewById(R.id.tvGender2);

        setTitleText(getString(R.string.aml_title_screen));
        setStatusBar(true, R.color.transparent_base);

        setTitleBarColor(R.color.base_violet);
        setRightText(getString(R.string.aml_str_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAndFinish();
            }
        });

        // If the caller left out "flag", the default of 1 is kept, so the distance section still
        // shows.
        type = getIntent().getIntExtra("flag", type);
        layoutDistance = findViewById(R.id.layoutDistance);
        layoutDistance.setVisibility(type == 0 || type == 1 ? View.VISIBLE : View.GONE);

        // Has to run after `type` is read, because initSeekBars sets up the distance bar only for
        // type 0 or 1.
        initSeekBars();

        // Restores the stored filter. selectGender also writes that same value back to PrefKeys.
        selectGender(PrefKeys.getGenderFilter());
        tvGender0.setOnClickListener(this);
        tvGender1.setOnClickListener(this);
        tvGender2.setOnClickListener(this);
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.tvGender0: {
                selectGender(0);
                break;
            }
            case R.id.tvGender1: {
                selectGender(1);
                break;
            }
            case R.id.tvGender2: {
                selectGender(2);
                break;
            }
        }
    }

    /**
     * Selects only the view whose index equals gender. Any value outside 0 to 2 leaves all three
     * unselected but is still stored.
     */
    private void selectGender(int gender) {
        tvGender0.setSelected(gender == 0);
        tvGender1.setSelected(gender == 1);
        tvGender2.setSelected(gender == 2);

        PrefKeys.setGenderFilter(gender);
    }

    private void initSeekBars() {
        seekerOld.setup(18, 50, PrefKeys.getMinAge(), PrefKeys.getMaxAge(), 2, new TwoSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(int selectedValue, int current) {
                // selectedValue 0 is the left thumb and 1 is the right one, and any other value is
                // ignored. For example, a left value of 15 is stored as 18 and a right value of 60
                // is stored as 50.
                if (selectedValue == 0) {// 左边滑块
                    current = Math.max(current, 18);
                    PrefKeys.setMinAge(current);
                } else if (selectedValue == 1) {// 右边滑块
                    current = Math.min(current, 50);
                    PrefKeys.setMaxAge(current);
                }
            }
        });
        if (type == 0 || type == 1) {// 类别为0或1时需要设置距离
            // The distance bar is given a fixed 100 as its fourth argument. Every value it reports
            // is stored as the distance, whichever thumb sent it.
            seekerDis.setup(0, 100, PrefKeys.getDistance(), 100, 1, new TwoSeekBar.OnRangeChangeListener() {
                @Override
                public void onRangeChanged(int selectedValue, int current) {
                    PrefKeys.setDistance(current);
                }
            });
        }
    }

    /**
     * With type 1 this posts "FRAGMENT_REFRESH_MOLIAO1". Leaving the screen any other way posts
     * nothing, but the settings saved while editing stay saved.
     */
    private void refreshAndFinish() {
        EventBus.getDefault().post("FRAGMENT_REFRESH_MOLIAO" + type);
        finish();
    }
}
