package com.example.moliao.model.moliao;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A user's profile as the profile page shows it, with whether I follow the user. Gender 2 is a
 * woman; voice is the address of the voice introduction.
 */
public class UserDetailsEntity extends BaseEntity<UserDetailsEntity.DataBean> {

    public static class DataBean {
        private long userId;
        private String nickname;
        private String avatarUrl;
        private int gender;
        private int age;
        private String region;
        private String signature;
        private String voice;
        private List<AlbumListEntity.DataBean> albums;
        private boolean follow;

        public long getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getGender() {
            return gender;
        }

        public int getAge() {
            return age;
        }

        public String getRegion() {
            return region;
        }

        public String getSignature() {
            return signature;
        }

        public String getVoice() {
            return voice;
        }

        public List<AlbumListEntity.DataBean> getAlbums() {
            return albums;
        }

        public boolean isFollow() {
            return follow;
        }

        public void setFollow(boolean follow) {
            this.follow = follow;
        }
    }

    @Override
    public Type getType() {
        return DataBean.class;
    }
}
