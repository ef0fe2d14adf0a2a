package com.vd.mediaz.widge;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vd.mediaz.R;

/** One point of a pager's indicator; the selected one stands out. */
public class ImageViewPoint extends ImageView {

    public ImageViewPoint(Context context) {
        super(context);
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 2, 0, size / 2, 0);
        setLayoutParams(params);
        setImageResource(R.drawable.md_state);
    }
}
