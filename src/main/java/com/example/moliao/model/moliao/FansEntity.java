/*
 * Describes a page of fans or followed users. getType parses a List of DataBean. Each entry
 * inherits the fields of CloseFriendListEntity.DataBean and adds one follow flag.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A page of my fans or of the users I follow, each with whether I follow them.
 */
public class FansEntity extends BaseEntity<List<FansEntity.DataBean>> {

    public static class DataBean extends CloseFriendListEntity.DataBean {
        /**
         * false when the key is missing.
         */
        private boolean follow;

        public boolean isFollow() {
            return follow;
        }

        /**
         * The only setter, so a screen can flip the flag in place after a follow or unfollow; this
         * changes the held copy only.
         */
        public void setFollow(boolean follow) {
            this.follow = follow;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
