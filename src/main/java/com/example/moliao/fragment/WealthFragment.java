/*
 * Fragment that draws one level block, wealth by default, into its view when isLevelShown is
 * called with the level data. getLevel and getValueName are the two hooks a subclass overrides to
 * pick another level and label, as CharmFragment does. initView draws nothing, so the level
 * appears only after a caller passes data.
 */
package com.example.moliao.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.activity.WealthCharmActivity;
import com.example.moliao.model.moliao.LevelEntity;

import adapter.BaseRecyclerAdapter;
import base.BaseFragment;
import ui.UiHelper;

/**
 * The user's wealth level: the level, the value reached and what the next level needs, and the
 * medals; a tap on a medal shows it in the level dialog.
 */
public class WealthFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_level;
    }

    @Override
    public void initView() {
    }

    protected LevelEntity.Level getLevel(LevelEntity.DataBean data) {
        return data.getWealth();
    }

    protected int getValueName() {
        return R.string.aml_str_wealth_value;
    }

    /**
     * Shows the level of the data; false while this page has no view yet.
     */
    public boolean isLevelShown(LevelEntity.DataBean data) {
        // false tells the caller that nothing was drawn because the view does not exist yet; a
        // missing level returns true with nothing drawn.
        if (rootView == null) {
            return false;
        }
        LevelEntity.Level level = getLevel(data);
        if (level == null) {
            return true;
        }
        String name = getString(getValueName());
        ((TextView) rootView.findViewById(R.id.tvLevel)).setText(getString(R.string.aml_str_format_level, level.getLevel()));
        ((TextView) rootView.findViewById(R.id.tvValue)).setText(level.getNextValue() > 0
                ? getString(R.string.aml_str_format_level_next, name, level.getValue(), level.getNextValue() - level.getValue())
                : getString(R.string.aml_str_format_level_top, name, level.getValue()));
        ProgressBar progress = rootView.findViewById(R.id.progress);
        // Max is the larger of next and value, so the bar stays full at the top level, e.g. next 0
        // and value 800 give max 800 and progress 800; both values are cast to int.
        progress.setMax((int) Math.max(level.getNextValue(), level.getValue()));
        progress.setProgress((int) level.getValue());
        RecyclerView medals = rootView.findViewById(R.id.recyclerView);
        medals.setLayoutManager(new GridLayoutManager(context, 3));
        medals.setAdapter(new BaseRecyclerAdapter<LevelEntity.Medal>(context, R.layout.item_level_medal, level.getMedals()) {
            @Override
            public void bindItem(View view, final LevelEntity.Medal medal) {
                ((TextView) view.findViewById(R.id.tvName)).setText(medal.getName());
                if (!TextUtils.isEmpty(medal.getImg())) {
                    UiHelper.loadImage(context, view.findViewById(R.id.imgMedal), medal.getImg());
                }
                // Medals not yet earned are drawn at 40% opacity.
                view.setAlpha(medal.isGot() ? 1f : 0.4f);
                // The dialog gets whether the medal is earned, along with its image, name and
                // description.
                view.setOnClickListener(v -> WealthCharmActivity.showLevelDialog(getActivity(), medal.getImg(),
                        medal.getName(), medal.getDesc(), medal.isGot()));
            }
        });
        return true;
    }
}
