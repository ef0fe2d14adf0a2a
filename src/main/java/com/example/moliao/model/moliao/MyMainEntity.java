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
    }

    @Override
    public Type getType() {
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
