package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The signed-in user's profile.
 */
public class MyMainEntity extends BaseEntity<MyMainEntity.DataBean> {

    public static class DataBean {
        private String nickname;
        private String mobile;
        private boolean bindMobile;

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public boolean getBindMobile() {
            return bindMobile;
        }

        private long userId;
        /** 2: a host, who earns from calls and invitations. */
        private int userType;
        private int isVip;
        private int isNvip;

        public long getUserId() {
            return userId;
        }

        public int getUserType() {
            return userType;
        }

        public int getIsVip() {
            return isVip;
        }

        public int getIsNvip() {
            return isNvip;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
