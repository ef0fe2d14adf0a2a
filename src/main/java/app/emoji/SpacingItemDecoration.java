/*
 * Gives every RecyclerView item a bottom offset of 0.5 dp, converted to pixels once in the
 * constructor, leaving a thin gap under each row and none elsewhere.
 */
package app.emoji;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import decoration.DisplayUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int bottomSpacing;

    public SpacingItemDecoration() {
        bottomSpacing = DisplayUtils.dp2px(0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, bottomSpacing); // 设置项目底部间距
    }
}
