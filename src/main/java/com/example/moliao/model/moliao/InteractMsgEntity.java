/*
 * Describes a page of interactions. getType parses a List of DataBean, where each entry names the
 * kind of interaction, who did it and when, and the post with its media.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A page of the interactions aimed at me: type 1-9 (SystemEachActivity.getTypeText), who
 * (interactionUserId) and when, and the post (id) with its cover, video and picture if any.
 */
public class InteractMsgEntity extends BaseEntity<List<InteractMsgEntity.DataBean>> {

    public static class DataBean {
        /**
         * The post's id, which is a different thing from interactionUserId, the id of the user who
         * did the interaction.
         */
        private long id;
        /**
         * Only the values 1 to 9 have a text in SystemEachActivity.getTypeText; a missing key
         * gives 0, which is outside that range.
         */
        private int type;
        private long interactionUserId;
        /**
         * Kept as the server's text; it is not parsed.
         */
        private String interactionTime;
        private String nickname;
        private String avatarUrl;
        /**
         * A picture of the post. Like cover and video, it is null when the post has none, so check
         * it before loading.
         */
        private String litimgUrl;
        private String content;
        /**
         * cover and video go together: a post with a video has both, while a post with pictures
         * leaves them null.
         */
        private String cover;
        private String video;

        public long getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public long getInteractionUserId() {
            return interactionUserId;
        }

        public String getInteractionTime() {
            return interactionTime;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getLitimgUrl() {
            return litimgUrl;
        }

        public String getContent() {
            return content;
        }

        public String getCover() {
            return cover;
        }

        public String getVideo() {
            return video;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
