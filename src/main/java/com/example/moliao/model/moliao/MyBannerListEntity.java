/*
 * Describes the banner's adverts. getType parses a List of DataBean, and each entry holds a
 * picture URL, a title and the URL of the page to open.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The adverts of the "Me" tab's banner: a picture each, opening its page when tapped.
 */
public class MyBannerListEntity extends BaseEntity<List<MyBannerListEntity.DataBean>> {

    public static class DataBean {
        private String adverImageUrl;
        private String title;
        /**
         * The page opened on a tap; it is null when the key is missing.
         */
        private String h5Url;

        public String getAdverImageUrl() {
            return adverImageUrl;
        }

        public String getTitle() {
            return title;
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
