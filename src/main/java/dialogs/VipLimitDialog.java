/*
 * A TipDialog with a fixed title, a fixed message and a cancel button that only closes it. The
 * positive button gets its text and action only through setPositiveListener.
 */
package dialogs;

import android.app.Activity;
import android.view.View;

import com.example.moliao.R;

import dialog.TipDialog;

/**
 * The offer of a membership when a free user reached a daily limit.
 */
public class VipLimitDialog extends TipDialog {

    public VipLimitDialog(Activity activity) {
        super(activity);
        setTitle(activity.getString(R.string.aml_title_vip_limit));
        setMessage(activity.getString(R.string.aml_tip_vip_limit));
        setNegativeButton(activity.getString(R.string.aml_str_cancel), null);
    }

    public VipLimitDialog setPositiveListener(View.OnClickListener listener) {
        setPositiveButton(getContext().getString(R.string.aml_str_open_vip), listener);
        return this;
    }
}
