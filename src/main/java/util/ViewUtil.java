/*
 * Sets a resource drawable as a TextView's top compound drawable, at a size given in dp.
 */
package util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Puts a picture above a text, at a size in dp.
 */
public class ViewUtil {

    public static void setDrawable(Context context, TextView view, int res, int widthDp, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        Drawable drawable = context.getDrawable(res);
        // Converts dp to whole pixels by the screen density, so 24 dp at density 2.75 gives 66 px.
        // setCompoundDrawables draws by these bounds, so without them the picture has no size.
        drawable.setBounds(0, 0, (int) (widthDp * density), (int) (heightDp * density));
        view.setCompoundDrawables(null, drawable, null, null);
    }
}
