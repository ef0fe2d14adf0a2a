/*
 * Holds the invitation page's data. getType parses one DataBean with the rules, the amounts as
 * text, the counts of the two generations of invitees, the invite link and a list of recent
 * payouts as Extract entries.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The invitation programme: its rules, whether an event runs, the new-user award, the master's
 * commission, the counts of invitees and of their invitees, the income from them, the invite link
 * (the user id goes at its end) and the latest payouts of other users.
 */
public class InvitationEntity extends BaseEntity<InvitationEntity.DataBean> {

    public static class DataBean {
        private String content;
        /**
         * false when the key is missing, the same as when no event is running.
         */
        private boolean activity;
        /**
         * The award, as text; it is shown as sent and never added up.
         */
        private String newUser;
        /**
         * Also text, like newUser and masterIncome, and shown as it is.
         */
        private String masterCommission;
        /**
         * Invitees whom the user invited directly; 0 when the key is missing.
         */
        private int apprenticeNum;
        /**
         * Invitees of those invitees, counted apart from apprenticeNum.
         */
        private int grandsonNum;
        private String masterIncome;
        /**
         * The link ends without an id; for example, the user id 123 is appended to give the link
         * that ends in 123.
         */
        private String invitationUrl;
        /**
         * This is null when the key is missing, so a ticker that loops over it needs a null check.
         */
        private List<Extract> extract;

        public String getContent() {
            return content;
        }

        public boolean isActivity() {
            return activity;
        }

        public String getNewUser() {
            return newUser;
        }

        public String getMasterCommission() {
            return masterCommission;
        }

        public int getApprenticeNum() {
            return apprenticeNum;
        }

        public int getGrandsonNum() {
            return grandsonNum;
        }

        public String getMasterIncome() {
            return masterIncome;
        }

        public String getInvitationUrl() {
            return invitationUrl;
        }

        public List<Extract> getExtract() {
            return extract;
        }

        /**
         * One payout, with a nickname and an amount, both text.
         */
        public static class Extract {
            private String nickname;
            private String money;

            public String getNickname() {
                return nickname;
            }

            public String getMoney() {
                return money;
            }
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
