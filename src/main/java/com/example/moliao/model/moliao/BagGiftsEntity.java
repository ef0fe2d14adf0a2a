/*
 * Response wrapper whose data parses into a list of GiveGetEntity.DataBean.BagsDTO items, reusing
 * that class instead of its own item type.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 背包列表
 */
public class BagGiftsEntity extends BaseEntity<List<GiveGetEntity.DataBean.BagsDTO>> {
    @Override
    public Type getType() {
        return new TypeToken<List<GiveGetEntity.DataBean.BagsDTO>>() {
        }.getType();
    }
}
