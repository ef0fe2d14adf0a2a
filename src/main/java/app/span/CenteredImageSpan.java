/*
 * Image span that draws its drawable as a 15 dp square centered on the text line. getDrawable
 * resets these bounds on every call, so getSize and draw use the same square; getSize fits the
 * line metrics around the text's center and draw moves the canvas there.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import decoration.DisplayUtils;

public class CenteredImageSpan extends ImageSpan {

    private Drawable drawable;
    private int size;

    public CenteredImageSpan(Drawable d) {
        super(d);
        drawable = d;
        size = DisplayUtils.dp2px(15.0f);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Text center is baseline y plus descent minus half the font height; subtracting half the
        // image height gives its top. Example: ascent −28, descent 8, image 40 px gives y − 10 −
        // 20 = y − 30.
        int transY = y + fm.descent - ((fm.descent - fm.ascent) / 2) - ((b.getBounds().bottom - b.getBounds().top) / 2);

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = fmPaint.ascent + fontHeight / 2;

            // Same numbers: centerY = −28 + 18 = −10, so ascent becomes −30 and bottom 10.
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        return rect.right;
    }

}
