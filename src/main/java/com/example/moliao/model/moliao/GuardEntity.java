/*
 * Describes a page of a user's guards. getType parses a List of DataBean, and each entry carries
 * an avatar, a nickname, an intimacy value, the guarding days and a place.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A page of a user's guards, closest first: intimacy, days of guarding and place (from 0).
 */
public class GuardEntity extends BaseEntity<List<GuardEntity.DataBean>> {

    public static class DataBean {
        private String avatarUrl;
        private String nickname;
        /**
         * Kept in a long, and shown as sent.
         */
        private long intimacy;
        /**
         * Text, not a number, so it is shown as sent and not used in sums.
         */
        private String guardDay;
        /**
         * The place counts from 0, so a screen shows index + 1; for example, index 0 is the first
         * place.
         */
        private int index;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public long getIntimacy() {
            return intimacy;
        }

        public String getGuardDay() {
            return guardDay;
        }

        public int getIndex() {
            return index;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
