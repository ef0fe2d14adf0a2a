/*
 * pay shows the loading view and asks the server to create an order for the package; on success it
 * hands the order string to Alipay's PayTask. The payment call blocks, so it runs on a new thread,
 * and its result comes back on the UI thread. There the loading view is hidden and the dialog
 * closed, whatever the outcome, and only resultStatus "9000" counts as paid.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.example.moliao.R;
import com.example.moliao.model.moliao.PayEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import loading.LoadingHelper;
import network.ApiClient;
import ui.UiHelper;

/**
 * Pays a recharge package: the server makes the order, Alipay takes the payment. A paid order
 * posts "PAY_SUCESS" on the event bus; an unpaid one only says so.
 */
public class PayDialog extends Dialog {

    private final Activity activity;

    public PayDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.layout_pay_dialog);
    }

    /**
     * Replaces the pay button's click listener and returns the dialog for chaining.
     */
    public PayDialog setOnPayClickListener(View.OnClickListener listener) {
        findViewById(R.id.tvPay).setOnClickListener(listener);
        return this;
    }

    public void pay(int rechargeId) {
        LoadingHelper.show(activity);
        ApiClient.request(ApiClient.getApi().createOrder(rechargeId), new ApiClient.ApiCallback<PayEntity>(activity) {
            @Override
            public void onSuccess(@NonNull PayEntity order) {
                // The loading view stays up until the Alipay result reaches payOrder.
                payOrder(order.getData().getOrderInfo());
            }

            @Override
            public void onFailure(String msg) {
                // After the base callback has handled the message, only the loading view is hidden
                // and the dialog stays open.
                super.onFailure(msg);
                LoadingHelper.hide(activity);
            }
        });
    }

    private void payOrder(final String orderInfo) {
        new Thread(() -> {
            // payV2 blocks until the payment flow returns, which is why it runs on this worker
            // thread; the result map carries the status under "resultStatus".
            final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            activity.runOnUiThread(() -> {
                LoadingHelper.hide(activity);
                dismiss();
                if ("9000".equals(result.get("resultStatus"))) {
                    UiHelper.showToast(activity.getString(R.string.aml_tip_pay_success));
                    // The event is posted only for the "9000" status, after the toast.
                    EventBus.getDefault().post("PAY_SUCESS");
                } else {
                    UiHelper.showToast(activity.getString(R.string.aml_tip_pay_unpaid));
                }
            });
        }).start();
    }
}
