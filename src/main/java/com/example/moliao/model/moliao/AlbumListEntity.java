/*
 * Response wrapper whose data parses into a list of album items through BaseEntity; getType
 * supplies List<DataBean> for that step.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AlbumListEntity extends BaseEntity<List<AlbumListEntity.DataBean>> {


    public static class DataBean {
        /**
         * The only constructor takes the original string; every other field keeps its default
         * (null or 0) until a setter fills it.
         */
        public DataBean(String original) {
            this.original = original;
        }

        private String litimg;
        private int mediaId;
        private int pro;
        private String original;

        public String getLitimg() {
            return litimg;
        }

        public int getMediaId() {
            return mediaId;
        }

        public String getOriginal() {
            return original;
        }

        public int getPro() {
            return pro;
        }

        public void setLitimg(String litimg) {
            this.litimg = litimg;
        }

        public void setMediaId(int mediaId) {
            this.mediaId = mediaId;
        }

        public void setOriginal(String original) {
            this.original = original;
        }

        public void setPro(int pro) {
            this.pro = pro;
        }
    }

    @Override
    public Type getType() {
        // The anonymous TypeToken subclass keeps the full List<DataBean> type at runtime, which
        // type erasure would otherwise lose.
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
