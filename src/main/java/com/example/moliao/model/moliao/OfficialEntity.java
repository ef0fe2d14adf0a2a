/*
 * Describes a page of official notices. getType parses a List of DataBean, each with a time, a
 * title, a text and an optional page URL.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A page of official notices; one with an h5Url opens that page under its title.
 */
public class OfficialEntity extends BaseEntity<List<OfficialEntity.DataBean>> {

    public static class DataBean {
        /**
         * Kept as the server's text; it is not parsed.
         */
        private String noticeTime;
        private String title;
        private String content;
        /**
         * null or empty means the notice has no page and shows only its text; a check has to cover
         * both.
         */
        private String h5Url;

        public String getNoticeTime() {
            return noticeTime;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getH5Url() {
            return h5Url;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
