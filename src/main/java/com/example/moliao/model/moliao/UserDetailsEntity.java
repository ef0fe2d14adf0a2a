/*
 * Declares a profile answer; DataBean extends FansEntity.DataBean, and Gson fills inherited fields
 * too, so one profile holds every field of that row plus the four below.
 */
package com.example.moliao.model.moliao;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A user's profile as the profile page shows it, with whether I follow the user. Gender 2 is a
 * woman; voice is the address of the voice introduction.
 */
public class UserDetailsEntity extends BaseEntity<UserDetailsEntity.DataBean> {

    /** The user's row, with whether I follow the user, and the profile's own parts. */
    public static class DataBean extends FansEntity.DataBean {
        /**
         * Text as sent; null when the answer leaves it out.
         */
        private String region;
        private String signature;
        /**
         * An address of the audio, not the audio itself; null when the answer leaves it out.
         */
        private String voice;
        /**
         * Photos in the shape of AlbumListEntity rows, so album code can take them as they are;
         * null when the answer has none.
         */
        private List<AlbumListEntity.DataBean> albums;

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
    }

    @Override
    public Type getType() {
        return DataBean.class;
    }
}
