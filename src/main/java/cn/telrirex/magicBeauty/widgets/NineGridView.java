/*
 * A fixed grid of square cells, three to a row, built once per setAdapter. Cell size comes from
 * the width alone, and the height follows from the number of rows. Padding is not taken into
 * account.
 */
package cn.telrirex.magicBeauty.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import decoration.DisplayUtils;

/**
 * Shows up to nine pictures of its adapter as square cells, three to a row.
 */
public class NineGridView extends ViewGroup {

    /** The cells of the grid. */
    public interface Adapter<T> {
        View getView(int position, View view);

        T getItem(int position);

        int getCount();
    }

    private final int gap = DisplayUtils.dp2px(4f);

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter<?> adapter) {
        removeAllViews();
        // Views are created fresh with no view to reuse; anything past the ninth item is ignored.
        for (int i = 0; i < Math.min(adapter.getCount(), 9); i++) {
            addView(adapter.getView(i, null));
        }
    }

    private int cell(int width) {
        // Two gaps separate three cells; for example, a width of 300 with a gap of 12 gives (300 -
        // 24) / 3 = 92, and the remainder stays empty on the right.
        return (width - 2 * gap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rounds the row count up: 4 children give (4 + 2) / 3 = 2 rows, and 0 children give 0
        // rows and a height of 0.
        int size = cell(width), rows = (getChildCount() + 2) / 3;
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(width, rows == 0 ? 0 : rows * size + (rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = cell(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // i % 3 picks the column and i / 3 the row; for example, child 4 sits in the middle of
            // the second row.
            int x = i % 3 * (size + gap), y = i / 3 * (size + gap);
            getChildAt(i).layout(x, y, x + size, y + size);
        }
    }
}
