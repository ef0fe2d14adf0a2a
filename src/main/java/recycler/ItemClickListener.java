/*
 * Binds a row's position into a click listener so that one Callback serves every row. The position
 * is fixed at construction, so build a new listener when rows move.
 */
package recycler;

import android.view.View;

/**
 * A row's click, handed on with the row's position.
 */
public class ItemClickListener implements View.OnClickListener {

    public interface Callback {
        void onItemClick(View v, int position);
    }

    private final Callback callback;
    private final int position;

    public ItemClickListener(Callback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onItemClick(v, position);
        }
    }
}
