/*
 * Describes the blocked-user list. getType gives the parser a List of DataBean, so each element of
 * the answer's data array becomes one entry with its id, nickname, avatar, age and gender.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The users the signed-in user blocked.
 */
public class BlackListEntity extends BaseEntity<List<BlackListEntity.DataBean>> {

    public static class DataBean {
        /**
         * The id of the blocked user, as a long; there is no setter, so it is set only from the
         * parsed answer.
         */
        private long blackUserId;
        private String nickname;
        private String avatarUrl;
        private int age;
        /** 1: male, 2: female. */
        private int gender;

        public long getBlackUserId() {
            return blackUserId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getAge() {
            return age;
        }

        /**
         * A missing key leaves 0, which is neither of the two values above, so code that shows a
         * gender needs a third branch.
         */
        public int getGender() {
            return gender;
        }
    }

    @Override
    public Type getType() {
        // The anonymous TypeToken subclass keeps List's element type, which the class literal
        // List.class would lose to erasure.
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
