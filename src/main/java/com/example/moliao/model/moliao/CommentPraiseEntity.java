/*
 * Response wrapper whose data parses into a list of users, each with an id, nickname, signature
 * and avatar URL; getType supplies List<DataBean> to BaseEntity.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CommentPraiseEntity extends BaseEntity<List<CommentPraiseEntity.DataBean>> {

    public static class DataBean {
        /**
         * A long read directly by getUserId, unlike the text form used by some other entities.
         */
        private long userId;
        private String nickname;
        private String signature;
        private String avatarUrl;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSignature() {
            return signature;
        }

        public long getUserId() {
            return userId;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }
    }

    @Override
    public Type getType() {
        // Supplies the list type so getData returns DataBean users.
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
