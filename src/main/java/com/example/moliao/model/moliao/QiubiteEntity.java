/*
 * Declares the one-flag data of an answer about the Cupid pushes; getType gives DataBean as the
 * type to read it as.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Whether the "Cupid" pushes reach the user.
 */
public class QiubiteEntity extends BaseEntity<QiubiteEntity.DataBean> {

    public static class DataBean {
        /**
         * False also when the answer leaves the field out, false being the boolean default.
         */
        private boolean openPush;

        public boolean isOpenPush() {
            return openPush;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
