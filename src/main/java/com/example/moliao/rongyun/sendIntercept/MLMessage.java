/*
 * Carries a text and an extra JSON string through the chat SDK: encode writes both into one UTF-8
 * JSON object, and the byte[] constructor reads them back by key.
 */
package com.example.moliao.rongyun.sendIntercept;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The app's own message of the chat SDK: a text and, in extra, JSON whose "type" tells what it
 * carries (1 video match, 2 and 3 call restricted, 4 gift, 5 medal, 6 broadcast). It travels as
 * {"content", "extra"}.
 */
@MessageTag("app:MLMsg")
public class MLMessage extends MessageContent {

    /**
     * Final, set once by a constructor.
     */
    private final String content;
    /**
     * Public and not final, unlike content, so callers can read or change extra directly after
     * building.
     */
    public String extra;

    public MLMessage(String content, String extra) {
        this.content = content;
        this.extra = extra;
    }

    /**
     * Parses the bytes twice, once for each key; bytes that are not JSON give "" for both fields.
     */
    public MLMessage(byte[] data) {
        this(field(data, "content"), field(data, "extra"));
    }

    private static String field(byte[] data, String name) {
        try {
            // optString gives "" for a missing key, and put drops a null value, so a message
            // encoded with extra null decodes with extra "".
            return new JSONObject(new String(data, StandardCharsets.UTF_8)).optString(name);
        } catch (JSONException e) {
            // Only a parse failure lands here, so callers get "" and never null from decoding.
            return "";
        }
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        try {
            // Both keys go into one object, the same keys that field reads back.
            return new JSONObject().put("content", content).put("extra", extra).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            // Putting Strings does not make put fail, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
