/*
 * Occupation catalogue: each DataBean pairs a category name with the occupation names in it; the
 * fields are read through getters only and may be null.
 */
package com.example.moliao.bean;

import java.util.List;

/**
 * The kinds of occupation with the occupations of each.
 */
public class OccupationBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private List<String> list;

        public String getName() {
            return name;
        }

        public List<String> getList() {
            return list;
        }
    }
}
