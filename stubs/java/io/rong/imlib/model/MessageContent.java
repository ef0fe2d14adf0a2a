/*
 * Stand-in for Rong Cloud IMLib's message content: a kind of message (named by its MessageTag),
 * built from and encoded to its JSON bytes, with the sender's user info that came with it.
 */
package io.rong.imlib.model;

public abstract class MessageContent {

    private UserInfo userInfo;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
