/*
 * Province list: each DataBean pairs a province name with its city names; the fields have only
 * getters and stay null until filled.
 */
package com.example.moliao.bean;

import java.util.List;

/**
 * The provinces with their cities.
 */
public class AddressDataBean {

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
