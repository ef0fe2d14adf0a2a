/*
 * Gives the shape of a page of system notices, a list of DataBean rows, each with a time and a
 * text, both read as Strings.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A page of system notices.
 */
public class SystemEntity extends BaseEntity<List<SystemEntity.DataBean>> {

    public static class DataBean {
        /**
         * Kept as the server's text; nothing here parses it into a date.
         */
        private String noticeTime;
        private String content;

        public String getNoticeTime() {
            return noticeTime;
        }

        public String getContent() {
            return content;
        }
    }

    @Override
    public Type getType() {
        // A TypeToken keeps the element type, so each notice is read as DataBean.
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
