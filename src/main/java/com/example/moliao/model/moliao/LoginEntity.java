/*
 * Holds the login answer. getType parses one DataBean whose only field is the session token.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * A login's answer: the token of the new session.
 */
public class LoginEntity extends BaseEntity<LoginEntity.DataBean> {

    public static class DataBean {
        /**
         * null when the answer lacks the key, so a caller checks it before storing the session.
         */
        private String token;

        public String getToken() {
            return token;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
