package com.example.moliao.rongyun.sendIntercept;

/**
 * The app's own message of the chat SDK: a text and, in extra, JSON whose "type" tells what it
 * carries (1 video match, 2 and 3 call restricted, 4 gift, 5 medal, 6 broadcast).
 */
public class MLMessage {

    private final String content;
    public String extra;

    public MLMessage(String content, String extra) {
        this.content = content;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }
}
