/*
 * A focusable popup of two buttons, placed to the left of an anchor. setPosition must be called
 * before show so that a tap reports the right moment index. Callers chain setCallback at
 * construction.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.listener.RefreshListener;
import cn.telrirex.magicBeauty.R;

/**
 * The praise / comment menu beside a moment's button. A tap closes it and tells the callback (if
 * any) the moment's position: praise as onProgress, comment as onLoadMore.
 */
public class CommentPopupMenu extends PopupWindow implements View.OnClickListener {

    private RefreshListener callback;
    private int position;

    public CommentPopupMenu(Context context) {
        // The final argument, true, makes the window focusable, so a tap outside closes it.
        super(LayoutInflater.from(context).inflate(R.layout.popup_comment, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent background lets the window be dismissed by an outside touch or Back, as
        // the window expects a background for that.
        setBackgroundDrawable(new ColorDrawable(0));
        getContentView().findViewById(R.id.popup_praise).setOnClickListener(this);
        getContentView().findViewById(R.id.popup_comment).setOnClickListener(this);
    }

    public CommentPopupMenu setCallback(RefreshListener callback) {
        this.callback = callback;
        return this;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** Opens to the left of the button. */
    public void show(View anchor) {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The content is measured first so its width is known. With a 200 px wide menu and a 60 px
        // tall button, it opens 200 px to the left and 60 px up, level with the button's top.
        showAsDropDown(anchor, -getContentView().getMeasuredWidth(), -anchor.getHeight());
    }

    @Override
    public void onClick(View v) {
        // The menu is closed before the callback runs, even when no callback is set.
        dismiss();
        if (callback == null) {
            return;
        }
        // Any id other than the praise button, including the comment button, is sent as
        // onLoadMore.
        if (v.getId() == R.id.popup_praise) {
            callback.onProgress(position);
        } else {
            callback.onLoadMore(position);
        }
    }
}
