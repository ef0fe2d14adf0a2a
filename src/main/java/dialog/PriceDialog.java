/*
 * Builds a vertical list of centred rows in code, one row per price, each labelled through the
 * diamond format string. A tap closes the dialog and then passes that row's price to the listener.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.FeeV2Entity.DataBean.MsgPriceConfigBean.Prices;

import java.util.List;

/**
 * The prices to choose from, one row each; a tap on one hands it to the listener and closes.
 */
public class PriceDialog extends Dialog {

    public interface OnPriceSelectListener {
        void onPriceSelected(Prices price);
    }

    private OnPriceSelectListener listener;

    public PriceDialog(Activity activity, List<Prices> prices) {
        super(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Each row's lambda captures its own price, so a tap reports the row tapped; an empty list
        // gives an empty dialog.
        for (final Prices price : prices) {
            TextView row = new TextView(activity);
            row.setGravity(Gravity.CENTER);
            // The minimum row height comes from a dimension resource, so every row keeps at least
            // that height whatever its text.
            row.setMinimumHeight(activity.getResources().getDimensionPixelSize(R.dimen.aml_row_height));
            row.setText(activity.getString(R.string.aml_str_format_diamond, price.getPrice()));
            row.setOnClickListener(v -> {
                dismiss();
                // The listener is read at tap time, so it can be set after construction; while it
                // is null, a tap only closes the dialog.
                if (listener != null) {
                    listener.onPriceSelected(price);
                }
            });
            list.addView(row);
        }
        setContentView(list);
    }

    public PriceDialog setOnPriceSelectListener(OnPriceSelectListener listener) {
        this.listener = listener;
        return this;
    }
}
