/*
 * Holds the interest tags in six lists, one per kind. getType returns DataBean.class. getAll
 * gathers the six lists in a fixed order, so a kind can be picked by its number.
 */
package com.example.moliao.model.moliao;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * Interest tags in their six kinds: sport, music, food, films, books and anime, travel.
 */
public class LoveAllEntity extends BaseEntity<LoveAllEntity.DataBean> {

    /**
     * MyMainEntity.UserInfo reuses this same type for a user's chosen tags.
     */
    public static class DataBean {
        private List<Dio> exercise;
        private List<Dio> music;
        private List<Dio> food;
        private List<Dio> movie;
        private List<Dio> bookCartoon;
        /**
         * Each list is null when its key is missing.
         */
        private List<Dio> travel;

        public List<Dio> getExercise() {
            return exercise;
        }

        public List<Dio> getMusic() {
            return music;
        }

        public List<Dio> getFood() {
            return food;
        }

        public List<Dio> getMovie() {
            return movie;
        }

        public List<Dio> getBookCartoon() {
            return bookCartoon;
        }

        public List<Dio> getTravel() {
            return travel;
        }

        /** The six kinds in the order of their numbers (0: sport ... 5: travel). */
        public List<List<Dio>> getAll() {
            // Arrays.asList gives a fixed-size list of exactly six entries: add and remove throw,
            // and an entry is null when its kind is missing. For example, getAll().get(2) is food.
            return Arrays.asList(exercise, music, food, movie, bookCartoon, travel);
        }

        /**
         * It is Serializable, so a tag can be written with Java serialization, select included.
         */
        public static class Dio implements Serializable {
            private int id;
            /**
             * The tag's name, as sent.
             */
            private String hoyybName;
            /**
             * select is not transient, so it is read from the answer and can also be changed in
             * place with setSelect.
             */
            private boolean select;

            public int getId() {
                return id;
            }

            public String getHoyybName() {
                return hoyybName;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }

    @Override
    public Type getType() {
        return DataBean.class;
    }
}
