/*
 * A vertical text block that shows a comment's source text and its translation, and switches
 * between a translating state and a translated state. Every constructor calls init, which inflates
 * the child layout, caches its views and routes long presses on both text views to this view.
 * Callers set it up through chained setters that return this. A long press opens a menu through
 * DecorationUtils, using whatever position and listener were last set.
 */
package cn.telrirex.magicBeauty.widgets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.telrirex.magicBeauty.R;

import app.decoration.DecorationUtils;

import app.listener.ItemActionListener;

import app.span.SpanLinkMovementMethod;

import app.alignment.Alignment;

public class CommentTranslationLayoutView extends LinearLayout implements View.OnLongClickListener {

    private int position;
    private ItemActionListener listener;
    private View divideLine;
    private ImageView translatingIcon;
    private TextView translationDesc, sourceContent, translationContent;

    public CommentTranslationLayoutView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflated with attachToRoot false, so the layout gets this view's layout params. It is
        // then added as the only child at the end of init.
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_comment_translation_layout, this, false);

        divideLine = view.findViewById(R.id.view_divide_line);
        translatingIcon = view.findViewById(R.id.img_translating);
        translationDesc = view.findViewById(R.id.txt_translation_desc);
        sourceContent = view.findViewById(R.id.txt_source_content);
        sourceContent.setOnLongClickListener(this);
        sourceContent.setMovementMethod(new SpanLinkMovementMethod());
        translationContent = view.findViewById(R.id.txt_translation_content);
        translationContent.setOnLongClickListener(this);
        translationContent.setMovementMethod(new SpanLinkMovementMethod());

        setBackgroundResource(R.drawable.selector_view_name_state);
        sourceContent.setBackgroundResource(R.drawable.selector_view_name_state);
        translationContent.setBackgroundResource(R.drawable.selector_view_name_state);

        addView(view);
    }

    public CommentTranslationLayoutView setPosition(int position) {
        this.position = position;
        return this;
    }

    public CommentTranslationLayoutView setListener(ItemActionListener listener) {
        this.listener = listener;
        return this;
    }

    public CommentTranslationLayoutView setSourceText(SpannableStringBuilder s) {
        // Both text setters skip silently when the view was not found in the inflated layout.
        if (sourceContent != null) {
            sourceContent.setText(s);
        }
        return this;
    }

    public CommentTranslationLayoutView setTranslationText(SpannableStringBuilder s) {

        if (translationContent != null) {
            translationContent.setText(s);
        }
        return this;
    }

    /**
     * CENTER means translating: the icon shows, the divider and translation are hidden, and the
     * description gets the text style. END means translated: the icon hides, the divider and
     * translation show, and the translation gets the style. Any other Alignment leaves the views
     * as they are. The ani flag is passed straight to applyTextStyle.
     */
    public CommentTranslationLayoutView setState(Alignment state, boolean ani) {
        switch (state) {
            case CENTER:
                translatingIcon.setVisibility(VISIBLE);
                divideLine.setVisibility(GONE);
                translationDesc.setText("翻译中");
                translationContent.setVisibility(GONE);
                DecorationUtils.applyTextStyle(translationDesc, ani);
                break;
            case END:
                translatingIcon.setVisibility(GONE);
                divideLine.setVisibility(VISIBLE);
                translationDesc.setText("已翻译");
                translationContent.setVisibility(VISIBLE);
                DecorationUtils.applyTextStyle(translationContent, ani);
                break;
        }
        return this;
    }

    public CommentTranslationLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentTranslationLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only these two views register this listener in init. The id check keeps other views from
        // opening the menu.
        if (v.getId() == R.id.txt_source_content || v.getId() == R.id.txt_translation_content) {
            DecorationUtils.showMenu(getContext(), listener, position, v, Alignment.END);
        }
        // Returning true consumes the long press for every view passed in, so no click follows it.
        return true;
    }
}
