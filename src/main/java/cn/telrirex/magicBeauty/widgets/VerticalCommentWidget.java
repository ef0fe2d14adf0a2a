/*
 * Rebuilds its list of TextViews from scratch on every setComments call, one line per comment, so
 * an empty list leaves it empty. Each line takes the comment's rendered text and a movement method
 * that makes its spans clickable.
 */
package cn.telrirex.magicBeauty.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.decoration.DecorationUtils;
import app.gallery.model.TextItem;
import cn.telrirex.magicBeauty.R;
import app.span.SpanLinkMovementMethod;

/**
 * The comments of a moment, one line each ("name: text" or "name 回复 name: text").
 */
public class VerticalCommentWidget extends LinearLayout {

    public VerticalCommentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setComments(List<TextItem> comments, boolean animated) {
        removeAllViews();
        for (TextItem comment : comments) {
            TextView line = new TextView(getContext());
            line.setText(comment.getRendered());
            line.setMovementMethod(new SpanLinkMovementMethod());
            line.setBackgroundResource(R.drawable.selector_view_name_state);
            addView(line);
            // Styled after addView, with the animated flag passed on unchanged for each line.
            DecorationUtils.applyTextStyle(line, animated);
        }
    }
}
