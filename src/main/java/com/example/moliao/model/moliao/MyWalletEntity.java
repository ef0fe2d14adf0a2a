/*
 * Holds the wallet's figures. getType parses one DataBean: the diamonds as a long and the coin and
 * cash amounts as text, plus the withdrawal page.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The wallet: diamonds, coins, the share earned from invitees, the cash that can be withdrawn and
 * the withdrawal page (empty: the app's own).
 */
public class MyWalletEntity extends BaseEntity<MyWalletEntity.DataBean> {

    public static class DataBean {
        /**
         * A long, like the diamond balance in DiamondsEntity.
         */
        private long diamonds;
        private String coin;
        private String masterIncome;
        /**
         * The cash that can be withdrawn, as text, to be shown as sent.
         */
        private String money;
        /**
         * A missing key gives null, not the empty string, so a check for the app's own page has to
         * cover both.
         */
        private String extractUrl;

        public long getDiamonds() {
            return diamonds;
        }

        public String getCoin() {
            return coin;
        }

        public String getMasterIncome() {
            return masterIncome;
        }

        public String getMoney() {
            return money;
        }

        public String getExtractUrl() {
            return extractUrl;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
