/*
 * WealthFragment that takes the charm level from the data and uses the charm value label; all the
 * drawing is inherited unchanged.
 */
package com.example.moliao.fragment;

import com.example.moliao.R;
import com.example.moliao.model.moliao.LevelEntity;

/**
 * The user's charm level, shown as WealthFragment shows the wealth level.
 */
public class CharmFragment extends WealthFragment {

    @Override
    protected LevelEntity.Level getLevel(LevelEntity.DataBean data) {
        return data.getCharm();
    }

    @Override
    protected int getValueName() {
        return R.string.aml_str_charm_value;
    }
}
