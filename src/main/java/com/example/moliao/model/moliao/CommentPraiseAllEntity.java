/*
 * Response wrapper whose data parses into a list of entries, each with a cover, like time, user
 * status id, nickname, avatar URL and type; getType supplies List<DataBean> to BaseEntity.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CommentPraiseAllEntity extends BaseEntity<List<CommentPraiseAllEntity.DataBean>> {

    public static class DataBean {

        private String cover;
        /**
         * Held as the response text; no date parsing happens here.
         */
        private String likeTime;
        /**
         * A long id linking each entry to a user status record.
         */
        private long userStatusId;
        private String nickname;
        private String avatarUrl;
        /**
         * An int code taken as sent; nothing in this class interprets it.
         */
        private int type;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getCover() {
            return cover;
        }

        public String getLikeTime() {
            return likeTime;
        }

        public String getNickname() {
            return nickname;
        }

        public int getType() {
            return type;
        }

        public long getUserStatusId() {
            return userStatusId;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setLikeTime(String likeTime) {
            this.likeTime = likeTime;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserStatusId(long userStatusId) {
            this.userStatusId = userStatusId;
        }


    }

    @Override
    public Type getType() {
        // Supplies the generic list type that BaseEntity needs to build DataBean entries.
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
