/*
 * Holds one post and its author as the server returns them. getType returns DataBean.class
 * directly, which is enough because the payload is one object with no type arguments. Every field
 * is read-only; the parsed answer is the only source of its values.
 */
package com.example.moliao.model.moliao;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A post with its author: the text, type (1 pictures, 2 a video: its cover, then the video), the
 * place, the time, how many liked it and whether I did.
 */
public class CommunityDetailEntity extends BaseEntity<CommunityDetailEntity.DataBean> {

    public static class DataBean {
        private long userId;
        private String nickname;
        private String avatarUrl;
        private String content;
        /**
         * The value of type decides how media is read, so the two must be read together.
         */
        private int type;
        /**
         * With type 2 the list is ordered: for example, media.get(0) is the cover and media.get(1)
         * the video. With type 1 every entry is a picture URL.
         */
        private List<String> media;
        private String address;
        /**
         * Kept as the server's text; nothing here parses it into a date.
         */
        private String createTime;
        private int likeCount;
        /**
         * like and likeCount are read-only here, so after a tap a screen has to keep its own count
         * or fetch the post again.
         */
        private boolean like;

        public long getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getContent() {
            return content;
        }

        public int getType() {
            return type;
        }

        public List<String> getMedia() {
            return media;
        }

        public String getAddress() {
            return address;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public boolean isLike() {
            return like;
        }
    }

    @Override
    public Type getType() {
        return DataBean.class;
    }
}
