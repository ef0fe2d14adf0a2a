/*
 * Gives the shape of a ranking answer read as a list of DataBean rows, so list position i is place
 * i + 1.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A page of a ranking, first place first, with each user's value in the period.
 */
public class RankingEntity extends BaseEntity<List<RankingEntity.DataBean>> {

    public static class DataBean {
        private String nickname;
        private String avatarUrl;
        /**
         * The user's figure for the period as a long; 0 when the answer leaves it out.
         */
        private long value;

        public String getNickname() {
            return nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public long getValue() {
            return value;
        }
    }

    @Override
    public Type getType() {
        // A TypeToken keeps List<DataBean> whole at run time, so each row is read as DataBean.
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
