package io.rong.imlib.model;

/**
 * Stand-in for Rong Cloud IMLib's UserInfo (see RongUserInfoManager): a chat user's name. Only the
 * members the app calls.
 */
public class UserInfo {

    private String name;

    public String getName() {
        return name;
    }
}
