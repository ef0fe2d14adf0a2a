/*
 * Response wrapper whose data parses into a list of entries, each with a kill time, nickname,
 * reason and user id; getType supplies List<DataBean> to BaseEntity.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BlackHouseEntity extends BaseEntity<List<BlackHouseEntity.DataBean>> {


    public static class DataBean {
        /**
         * Kept as the text the response holds; it is not parsed into a date here.
         */
        private String killTime;
        private String nickname;
        private String reason;
        private long userId;

        public String getKillTime() {
            return killTime;
        }

        public String getNickname() {
            return nickname;
        }

        public String getReason() {
            return reason;
        }

        public long getUserId() {
            return userId;
        }

        public void setKillTime(String killTime) {
            this.killTime = killTime;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }
    }

    @Override
    public Type getType() {
        // Gives BaseEntity the full generic list type it needs to build DataBean items.
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
