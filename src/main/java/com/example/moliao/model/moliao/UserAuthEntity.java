/*
 * Declares the texts of the verification centre, read as one DataBean whose class getType returns.
 */
package com.example.moliao.model.moliao;

import java.lang.reflect.Type;

/**
 * The texts of the verification centre: what the real-person and the real-name checks give.
 */
public class UserAuthEntity extends BaseEntity<UserAuthEntity.DataBean> {

    public static class DataBean {
        /**
         * The text shown for the real-person check, kept as the server sent it.
         */
        private String realPeople;
        /**
         * Held as display text (a String), so no sum is done on it.
         */
        private String realNameDiamonds;

        public String getRealPeople() {
            return realPeople;
        }

        public String getRealNameDiamonds() {
            return realNameDiamonds;
        }
    }

    @Override
    public Type getType() {
        return DataBean.class;
    }
}
