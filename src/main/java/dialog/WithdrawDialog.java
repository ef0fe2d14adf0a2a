/*
 * Shows three wallet amounts, each through a format string: coins, earnings from invitees and cash
 * that can be withdrawn. A sure button closes the dialog.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.MyWalletEntity;

/**
 * The wallet's income: coins, the share earned from invitees and the cash that can be withdrawn.
 */
public class WithdrawDialog extends Dialog {

    public WithdrawDialog(Activity activity, MyWalletEntity.DataBean data) {
        super(activity);
        setContentView(R.layout.layout_withdraw_dialog);
        findViewById(R.id.tvSure).setOnClickListener(v -> dismiss());
        // This runs after setContentView, because setData looks its views up in that layout;
        // calling setData again refreshes the figures while the dialog is shown.
        setData(data);
    }

    public void setData(MyWalletEntity.DataBean data) {
        ((TextView) findViewById(R.id.tvLiaobi)).setText(getContext().getString(R.string.aml_str_format_coin, data.getCoin()));
        ((TextView) findViewById(R.id.tvAcceptCoin)).setText(getContext().getString(R.string.aml_str_format_coin, data.getMasterIncome()));
        ((TextView) findViewById(R.id.tvTixianMoney)).setText(getContext().getString(R.string.aml_str_format_yuan, data.getMoney()));
    }
}
