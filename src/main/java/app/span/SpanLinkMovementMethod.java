/*
 * Touch handler that highlights a pressed ClickableTextSpan and lets it click only on a quick
 * release. ACTION_DOWN finds the span under the finger, highlights it and selects its text; moving
 * off it drops the press. Any other action ends the press and, if it began under 500 ms earlier,
 * passes the event to LinkMovementMethod, which clicks on ACTION_UP.
 */
package app.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanLinkMovementMethod extends LinkMovementMethod {

    private ClickableTextSpan pressedSpan;
    private long pressTime;

    private ClickableTextSpan findSpanAt(TextView textView, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Removing total padding and adding scroll turns view coordinates into layout ones; x 100
        // with 20 px left padding and no scroll becomes 80.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        ClickableTextSpan[] spans = buffer.getSpans(off, off, ClickableTextSpan.class);
        if (spans.length > 0) {
            return spans[0];
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressTime = System.currentTimeMillis();
            pressedSpan = findSpanAt(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setHighlighted(true);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ClickableTextSpan span = findSpanAt(widget, buffer, event);
            // 如果按下并进行了移动
            if (pressedSpan != null && span != pressedSpan) {
                pressedSpan.setHighlighted(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // 如果按下后松手
            if (pressedSpan != null) {
                pressedSpan.setHighlighted(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
                // A press lasting 500 ms or longer ends without a click.
                if (System.currentTimeMillis() - pressTime < 500) {
                    super.onTouchEvent(widget, buffer, event);
                }
            }
        }

        // Every event counts as handled, even with no span under the finger.
        return true;
    }
}
