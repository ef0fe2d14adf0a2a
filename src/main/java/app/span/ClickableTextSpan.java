/*
 * Clickable span that shows a short toast with its text when clicked, drawn in a fixed link color
 * without underline. highlighted, set by SpanLinkMovementMethod during a press, adds the
 * base_B5B5B5 background.
 */
package app.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.telrirex.magicBeauty.R;

public class ClickableTextSpan extends ClickableSpan {

    private String text;
    private Context context;
    private boolean highlighted;

    public ClickableTextSpan(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void onClick(View widget) {
        Toast.makeText(context, "You Click " + text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // bgColor 0 is fully transparent, so an unhighlighted span has no background.
        ds.bgColor = highlighted ? ContextCompat.getColor(context, R.color.base_B5B5B5) : 0;
        ds.setColor(ContextCompat.getColor(context, R.color.base_697A9F));
        ds.setUnderlineText(false);
    }
}
