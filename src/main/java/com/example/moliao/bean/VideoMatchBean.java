/*
 * Holds only the id of the user that a video match found.
 */
package com.example.moliao.bean;

/**
 * A video match found for the user: the user to call.
 */
public class VideoMatchBean {

    private String targetUserId;

    public String getTargetUserId() {
        return targetUserId;
    }
}
