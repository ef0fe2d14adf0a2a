/*
 * Stand-in for Rong Cloud IMLib's message tag: the name under which a kind of message content
 * travels (see RongIMClient.registerMessageType), and whether the client keeps its messages in the
 * chat (ISPERSISTED) or only hands them on (the default).
 */
package io.rong.imlib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MessageTag {
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;

    String value();

    int flag() default 0;
}
