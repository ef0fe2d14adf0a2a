/*
 * Keeps the shown pop-ups keyed by target id; dismiss removes the entry and closes its window, and
 * does nothing for an id with no pop-up.
 */
package com.example.moliao.widget;

import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * The pop-up of a conversation's new message over the screen on top, one per conversation (its
 * target id). A screen that shows the conversation's messages dismisses it.
 */
public class ChatPopView {

    /**
     * Static, so the entries live as long as the process does.
     */
    private static final Map<String, PopupWindow> SHOWN = new HashMap<>();

    public static void dismiss(String targetId) {
        // Removed before dismissing, so a second call for the same id finds nothing.
        PopupWindow pop = SHOWN.remove(targetId);
        if (pop != null) {
            pop.dismiss();
        }
    }
}
