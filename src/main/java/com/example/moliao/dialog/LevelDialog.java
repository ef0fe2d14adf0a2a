/*
 * Dialog that inflates any layout and fills optional views found by fixed ids. The constructor
 * wires imgClose to dismiss when the layout has one. setTitle, setContent and setButton write text
 * only to views that exist, so a layout may leave any of them out. setButtonListener and
 * setCloseListener look up their views with no null check, so they need a layout that holds
 * tvButton or imgClose.
 */
package com.example.moliao.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.moliao.R;

/**
 * A dialog over a layout of the caller's that may hold a title (tvTitle), a text (tvContent), a
 * button (tvButton) and a close mark (imgClose, which closes it unless given another listener).
 */
public class LevelDialog extends Dialog {

    private final View contentView;

    public LevelDialog(Activity activity, int layoutId) {
        super(activity);
        // Inflated without a parent, so attributes that need one, such as the root's layout_width,
        // are not applied at this step.
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        setContentView(contentView);
        View close = contentView.findViewById(R.id.imgClose);
        if (close != null) {
            close.setOnClickListener(v -> dismiss());
        }
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Only setTitle and setButtonListener return this for chaining; setContent and setButton
     * return void.
     */
    public LevelDialog setTitle(String title) {
        setText(R.id.tvTitle, title);
        return this;
    }

    public void setContent(String content) {
        setText(R.id.tvContent, content);
    }

    public void setButton(String text) {
        setText(R.id.tvButton, text);
    }

    public void setCloseListener(View.OnClickListener listener) {
        contentView.findViewById(R.id.imgClose).setOnClickListener(listener);
    }

    private void setText(int id, String text) {
        TextView view = contentView.findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    /** The button (tvButton) closes the dialog, then runs the listener. */
    public LevelDialog setButtonListener(View.OnClickListener listener) {
        contentView.findViewById(R.id.tvButton).setOnClickListener(v -> {
            dismiss();
            // dismiss runs before the listener, so a listener that opens another dialog does so
            // after this one has closed.
            listener.onClick(v);
        });
        return this;
    }
}
