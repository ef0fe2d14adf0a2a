/*
 * Binds each recharge package to a row: its name when it has one, otherwise its diamond count,
 * plus the price in yuan. The row's selected state follows the item's isSelect flag, and a tap
 * hands the item's list position to the callback.
 */
package diamond;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.DiamondsEntity;

import java.util.List;

import adapter.BaseRecyclerAdapter;
import recycler.ItemClickListener;

/**
 * The recharge packages: diamonds (or a membership's name) and price, the picked one marked.
 */
public class DiamondAdapter extends BaseRecyclerAdapter<DiamondsEntity.DataBean.Recharge> {

    private final List<DiamondsEntity.DataBean.Recharge> list;
    private ItemClickListener.Callback callback;

    public DiamondAdapter(Activity activity, int layoutId, List<DiamondsEntity.DataBean.Recharge> list) {
        super(activity, layoutId, list);
        this.list = list;
    }

    public void setOnItemClickListener(ItemClickListener.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void bindItem(View view, DiamondsEntity.DataBean.Recharge item) {
        ((TextView) view.findViewById(R.id.tvDiamond)).setText(item.getName() != null ? item.getName()
                : context.getString(R.string.aml_str_format_diamond, item.getDiamonds()));
        ((TextView) view.findViewById(R.id.tvPrice)).setText(context.getString(R.string.aml_str_format_yuan, item.getPrice()));
        view.setSelected(item.isSelect);
        // The callback is captured when the row binds, so a callback set later only reaches rows
        // bound after that. The position comes from indexOf over the same list given to the base
        // adapter.
        view.setOnClickListener(new ItemClickListener(callback, list.indexOf(item)));
    }
}
