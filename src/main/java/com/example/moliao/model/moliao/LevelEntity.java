/*
 * Holds the wealth and charm levels. getType parses one DataBean with an explanation text and a
 * Level for each. Each Level carries its number, the value reached, the next value and a list of
 * Medal.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The user's wealth and charm levels with the rules of each and their medals.
 */
public class LevelEntity extends BaseEntity<LevelEntity.DataBean> {

    /**
     * Wealth and charm use the same Level shape, so one piece of view code can show either.
     */
    public static class DataBean {
        private String wealthExplain;
        private String charmExplain;
        private Level wealth;
        /**
         * This is null when the answer lacks the key.
         */
        private Level charm;

        public String getWealthExplain() {
            return wealthExplain;
        }

        public String getCharmExplain() {
            return charmExplain;
        }

        public Level getWealth() {
            return wealth;
        }

        public Level getCharm() {
            return charm;
        }
    }

    /** A level, the value reached and the value of the next level (0 at the top). */
    public static class Level {
        /**
         * The level number, 0 when the key is missing.
         */
        private int level;
        /**
         * Kept in a long, like nextValue.
         */
        private long value;
        /**
         * Any ratio of value to nextValue must check for 0 first, because the top level has no
         * next value.
         */
        private long nextValue;
        /**
         * The medals, each with got set if earned; the list is null when the key is missing.
         */
        private List<Medal> medals;

        public int getLevel() {
            return level;
        }

        public long getValue() {
            return value;
        }

        public long getNextValue() {
            return nextValue;
        }

        public List<Medal> getMedals() {
            return medals;
        }
    }

    /**
     * One medal, with its name, image, description and whether it was earned.
     */
    public static class Medal {
        private String name;
        private String img;
        private String desc;
        /**
         * false when the key is missing, so the medal then shows as not earned.
         */
        private boolean got;

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getDesc() {
            return desc;
        }

        public boolean isGot() {
            return got;
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
