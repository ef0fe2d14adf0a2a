/*
 * Gives the type of an invitee list answer, read as a List of DataBean; a row can hold a list of
 * the same class, so one page can carry two levels of rows.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A page of invitees: each with the income earned from it and, for the user's own invitees, the
 * first page of their invitees (tusuns) and how many there are in all.
 */
public class PupilDetailEntity extends BaseEntity<List<PupilDetailEntity.DataBean>> {

    public static class DataBean {
        private long apprenticeUserId;
        private String avatarUrl;
        private String nickname;
        private String invitationTime;
        private String income;
        /**
         * Rows of the same class as the outer row, so they are read with the same fields; null
         * when the answer leaves the field out.
         */
        private List<DataBean> tusuns;
        /**
         * The full count, so it can be larger than tusuns.size(), which holds only the first page.
         */
        private int tusunCount;

        public long getApprenticeUserId() {
            return apprenticeUserId;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public String getInvitationTime() {
            return invitationTime;
        }

        public String getIncome() {
            return income;
        }

        public List<DataBean> getTusuns() {
            return tusuns;
        }

        public int getTusunCount() {
            return tusunCount;
        }
    }

    @Override
    public Type getType() {
        // The anonymous TypeToken keeps the element type at run time; with a plain List.class,
        // Gson would fill the list with maps instead of DataBean rows.
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
