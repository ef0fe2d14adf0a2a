/*
 * Holds the home config. getType parses one DataBean, whose three values come from the answer
 * unchanged.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The home config the splash screen loads: message expiry in seconds, the customer-service ids
 * and the "second" setting.
 */
public class HomeConfigEntity extends BaseEntity<HomeConfigEntity.DataBean> {

    public static class DataBean {
        /**
         * In seconds; for example, 86400 would mean one day. A missing key leaves 0.
         */
        private int msgOverdue;
        /**
         * All ids come in one String; this class does not split it.
         */
        private String customerServers;
        /**
         * A missing key leaves 0.
         */
        private int second;

        public int getMsgOverdue() {
            return msgOverdue;
        }

        public String getCustomerServers() {
            return customerServers;
        }

        public int getSecond() {
            return second;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
