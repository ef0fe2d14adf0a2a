/*
 * Response wrapper whose data parses into a list of friend entries through BaseEntity. Each entry
 * holds a user id, nickname, avatar and portrait URLs, age, gender, an online value, the isVip,
 * isNvip and newUser ints, and a nickname color. The user id is read only through getUserIds as
 * text, while a setter takes it as a long. getType supplies List<DataBean> for parsing.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CloseFriendListEntity extends BaseEntity<List<CloseFriendListEntity.DataBean>> {

    public static class DataBean {

        /**
         * Has no numeric getter; getUserIds is the only way to read it.
         */
        private long userId;
        private String nickname;
        private String avatarUrl;
        private int age;
        private int gender;
        private String prortraitUrl;
        private int online;
        private int isVip;
        private int isNvip;
        private int newUser;

        /**
         * Starts at -1, and keeps that value when the response omits the field, because Gson
         * builds DataBean through its implicit no-argument constructor, which runs this
         * initializer.
         */
        private int nicknameColor = -1;

        public int getAge() {
            return age;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getGender() {
            return gender;
        }

        public int getIsNvip() {
            return isNvip;
        }

        public int getIsVip() {
            return isVip;
        }

        public int getNewUser() {
            return newUser;
        }

        public String getNickname() {
            return nickname;
        }

        public int getNicknameColor() {
            return nicknameColor;
        }

        public int getOnline() {
            return online;
        }

        public String getPrortraitUrl() {
            return prortraitUrl;
        }

        /**
         * Converts the long id to decimal text, for example 42 becomes "42".
         */
        public String getUserIds() {
            return String.valueOf(userId);
        }


        public void setAge(int age) {
            this.age = age;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setIsNvip(int isNvip) {
            this.isNvip = isNvip;
        }

        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }

        public void setNewUser(int newUser) {
            this.newUser = newUser;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setNicknameColor(int nicknameColor) {
            this.nicknameColor = nicknameColor;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public void setPrortraitUrl(String prortraitUrl) {
            this.prortraitUrl = prortraitUrl;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }
    }

    @Override
    public Type getType() {
        // Gives BaseEntity the generic list type it needs to build DataBean entries.
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
