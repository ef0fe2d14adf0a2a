/*
 * Builds a bottom-anchored dialog whose rows are TextViews stacked in one vertical LinearLayout.
 * The constructor adds the cancel row first, and every later addItem inserts above it, so cancel
 * always stays last.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.moliao.R;

/**
 * A list of actions and "cancel" at the foot of the screen; an action closes the list, then runs.
 */
public class MenuDialog extends Dialog {

    private final LinearLayout items;

    public MenuDialog(Activity activity) {
        super(activity);
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundResource(R.color.white_base);
        setContentView(items);
        getWindow().setGravity(Gravity.BOTTOM);
        // Cancel has a null listener, so it only closes the dialog.
        addItem(activity.getString(R.string.aml_str_cancel_no), null);
    }

    public MenuDialog addItem(String text, final View.OnClickListener listener) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(16);
        item.setPadding(0, 36, 0, 36);
        item.setOnClickListener(v -> {
            // Dismissing first means the list is closed even if the listener throws.
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        // With cancel alone at index 0, the first action goes in at 0 and pushes cancel to 1.
        // Math.max guards an empty layout.
        items.addView(item, Math.max(0, items.getChildCount() - 1));
        return this;
    }
}
