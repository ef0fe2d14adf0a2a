/*
 * Keeps the older shape of the price answer. getType still parses it into a DataBean.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The older form of the price settings; FeeV2Entity replaced it.
 */
public class FeeEntity extends BaseEntity<FeeEntity.DataBean> {

    /**
     * DataBean declares no fields, so whatever the answer carries is parsed into an empty object
     * and none of it can be read.
     */
    public static class DataBean {
    }

    @Override
    public Type getType() {
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
