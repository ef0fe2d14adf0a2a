package io.rong.imlib.model;

import android.net.Uri;

/**
 * Stand-in for Rong Cloud IMLib's UserInfo (see RongUserInfoManager): a chat user's id, name and
 * avatar. Only the members the app calls.
 */
public class UserInfo {

    private final String userId;
    private final String name;
    private final Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
