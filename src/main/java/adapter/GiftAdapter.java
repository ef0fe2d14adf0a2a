/*
 * Binds one bag gift per row (picture, name and count shown as "x" followed by the number) on the
 * base adapter's single item layout.
 */
package adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.GiveGetEntity;

import java.util.List;

import ui.UiHelper;

/**
 * The gifts of a bag: picture, name and how many.
 */
public class GiftAdapter extends BaseRecyclerAdapter<GiveGetEntity.DataBean.BagsDTO> {

    public GiftAdapter(Activity activity, int layoutId, List<GiveGetEntity.DataBean.BagsDTO> gifts) {
        super(activity, layoutId, gifts);
    }

    @Override
    public void bindItem(View view, GiveGetEntity.DataBean.BagsDTO gift) {
        // With no image URL the old picture stays, so a recycled row can keep the previous gift's
        // image.
        if (!TextUtils.isEmpty(gift.getGiftImg())) {
            UiHelper.loadImage(context, (ImageView) view.findViewById(R.id.imgGift), gift.getGiftImg());
        }
        ((TextView) view.findViewById(R.id.tvName)).setText(gift.getGiftName());
        ((TextView) view.findViewById(R.id.tvNum)).setText("x" + gift.getGiftNum());
    }
}
