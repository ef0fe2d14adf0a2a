/*
 * Inflates the given layout as the whole content and fills its title, message and buttons through
 * chained setters. A static flag tracks whether a tip is on screen: show sets it, and both
 * dismissal and detachment from the window clear it. Since the flag is static, all instances share
 * it.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.moliao.R;

/**
 * A title, a message and up to two buttons; a button runs its listener, if any, then closes the
 * dialog. A custom layout holds the same title, message and button ids as layout_tip_dialog.
 */
public class TipDialog extends Dialog {

    /** True while a tip dialog is on screen. */
    public static boolean showing;

    private final View view;

    /**
     * Uses the default tip layout.
     */
    public TipDialog(Context context) {
        this(context, R.layout.layout_tip_dialog);
    }

    public TipDialog(Context context, int layoutId) {
        super(context);
        // The view is inflated without a parent and then set as the content; callers reach their
        // own views through getView.
        view = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(view);
        // Setting another dismiss listener later replaces this reset, which leaves clearing the
        // flag to onDetachedFromWindow.
        setOnDismissListener(dialog -> showing = false);
    }

    public View getView() {
        return view;
    }

    public TipDialog setTitle(String title) {
        ((TextView) view.findViewById(R.id.tip_title)).setText(title);
        return this;
    }

    public TipDialog setMessage(String message) {
        ((TextView) view.findViewById(R.id.tip_message)).setText(message);
        return this;
    }

    public TipDialog setPositiveButton(String text, View.OnClickListener listener) {
        return button(R.id.tip_positive, text, listener);
    }

    public TipDialog setNegativeButton(String text, View.OnClickListener listener) {
        return button(R.id.tip_negative, text, listener);
    }

    /** Only the positive button shows. */
    public TipDialog singleButton() {
        view.findViewById(R.id.tip_negative).setVisibility(View.GONE);
        return this;
    }

    private TipDialog button(int id, String text, View.OnClickListener listener) {
        TextView button = view.findViewById(id);
        button.setText(text);
        // The listener runs first and dismiss comes after; with a null listener the button only
        // closes the dialog.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        return this;
    }

    @Override
    public void show() {
        // The flag is set before super.show, so it is already true when the window appears.
        showing = true;
        super.show();
    }

    /** Also when its screen closes under it without a dismiss. */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        showing = false;
    }
}
