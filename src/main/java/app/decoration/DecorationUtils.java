/*
 * Static helpers for the moments list: dp-to-px conversion, a three-item popup menu on a text, and
 * a 300 ms fade-in.
 */
package app.decoration;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.alignment.Alignment;
import app.listener.ItemActionListener;
import decoration.DisplayUtils;

/**
 * Helpers of the moments list: sizes, the long-press menu of a text and the fade of a text that
 * has just changed.
 */
public class DecorationUtils {

    public static int dp(float dp) {
        return DisplayUtils.dp2px(dp);
    }

    /**
     * The long-press menu of a text: copy, favourite, and translate (state START) or hide the
     * translation (state END).
     */
    public static void showMenu(Context context, ItemActionListener listener, int position, View anchor,
                                Alignment state) {
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenu().add(Menu.NONE, 0, 0, "复制");
        menu.getMenu().add(Menu.NONE, 1, 1, "收藏");
        // Item ids 0, 1 and 2 match the order added. The third item's title and its action both
        // depend on state being END.
        menu.getMenu().add(Menu.NONE, 2, 2, state == Alignment.END ? "隐藏翻译" : "翻译");
        menu.setOnMenuItemClickListener(item -> {
            // Copy goes to onItemMoved and favourite to onItemClicked. The third item calls
            // onItemRemoved when the translation is shown (END) and onItemSelected otherwise. The
            // listener has to follow this mapping.
            if (item.getItemId() == 0) {
                listener.onItemMoved(position);
            } else if (item.getItemId() == 1) {
                listener.onItemClicked(position);
            } else if (state == Alignment.END) {
                listener.onItemRemoved(position);
            } else {
                listener.onItemSelected(position);
            }
            return true;
        });
        menu.show();
    }

    /** Fades the text in when it is to be animated. */
    public static void applyTextStyle(TextView view, boolean animated) {
        if (animated) {
            // Alpha from 0 to 1 over 300 ms; with animated false the view is left as it is.
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(300);
            view.startAnimation(fade);
        }
    }
}
