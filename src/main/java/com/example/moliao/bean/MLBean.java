package com.example.moliao.bean;

/**
 * A video match found for the user: the user to call.
 */
public class MLBean {

    private String targetUserId;

    public String getTargetUserId() {
        return targetUserId;
    }
}
