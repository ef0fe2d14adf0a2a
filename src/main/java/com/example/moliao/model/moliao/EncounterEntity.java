/*
 * Describes the list of suggested users. getType parses a List of DataBean, each with an id and a
 * nickname.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The users the server suggests meeting after a video call.
 */
public class EncounterEntity extends BaseEntity<List<EncounterEntity.DataBean>> {

    public static class DataBean {
        /**
         * Here the id is a String, while other entities in this package hold user ids as long, so
         * comparing them needs a conversion.
         */
        private String userId;
        private String nickname;

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
