/*
 * Gives the shape of a search answer, a list of DataBean rows read through a TypeToken so each row
 * keeps its class.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The users a search found. Gender 2 is a woman; ids is the user id as text.
 */
public class SearchEntity extends BaseEntity<List<SearchEntity.DataBean>> {

    public static class DataBean {
        private String avatarUrl;
        private String nickname;
        /**
         * Whole years as an int; 0 when the answer leaves it out.
         */
        private int age;
        /**
         * An int code compared with 2; a missing field gives 0, which is not 2.
         */
        private int gender;
        /**
         * The id is held as a String, so code that needs a number has to parse it.
         */
        private String ids;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public int getAge() {
            return age;
        }

        public int getGender() {
            return gender;
        }

        public String getIds() {
            return ids;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
