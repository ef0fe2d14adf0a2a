/*
 * Read-only holder for a newly earned medal's big image, name and description, exposed through
 * getters only.
 */
package com.example.moliao.bean;

/**
 * A wealth or charm medal the user just got: its picture, name and description.
 */
public class MedalBean {

    private String bigImg;
    private String medalName;
    private String medalDesc;

    public String getBigImg() {
        return bigImg;
    }

    public String getMedalName() {
        return medalName;
    }

    public String getMedalDesc() {
        return medalDesc;
    }
}
