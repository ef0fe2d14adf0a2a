/*
 * Describes one page of diamond records. getType asks the parser for a List of DataBean, and each
 * entry gives a time, a text, a kind and a signed amount.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A page of diamond records; type 1 a gain, type 2 a spending (its amount carries the minus).
 */
public class DiamondsDetailsEntity extends BaseEntity<List<DiamondsDetailsEntity.DataBean>> {

    public static class DataBean {
        private String createTime;
        private String content;
        /**
         * A missing key leaves 0, which is neither 1 nor 2.
         */
        private int type;
        /**
         * The amount is signed. For example, a spending of 20 arrives as type 2 with diamonds -20,
         * so printing it as it is already shows the minus, and adding one would double it.
         */
        private long diamonds;

        public String getCreateTime() {
            return createTime;
        }

        public String getContent() {
            return content;
        }

        public int getType() {
            return type;
        }

        public long getDiamonds() {
            return diamonds;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
