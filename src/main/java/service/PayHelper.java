/*
 * Keeps at most one pay dialog in a static field. Each show closes the previous dialog, creates a
 * new one and fetches the diamond packages. The dialog is shown only when the answer arrives and
 * it is still the current one, and paying uses the first package's recharge id.
 */
package service;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.example.moliao.model.moliao.DiamondsEntity;

import dialog.PayDialog;
import network.ApiClient;

/**
 * The payment a screen asks for before it goes on: the pay dialog for the first diamond package
 * on sale. A paid order posts "PAY_SUCESS" (PayDialog).
 */
public class PayHelper {

    private static PayDialog payDialog;

    public static void showPayDialog(final Activity activity) {
        // Closing the old dialog first leaves only one dialog and one pending answer current.
        dismissPayDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final PayDialog dialog = new PayDialog(activity);
        payDialog = dialog;
        ApiClient.request(ApiClient.getApi().getDiamonds("1"), new ApiClient.ApiCallback<DiamondsEntity>(activity) {
            @Override
            public void onSuccess(@NonNull DiamondsEntity result) {
                // payDialog != dialog drops late answers. If showPayDialog or dismissPayDialog ran
                // before the answer came, this dialog stays hidden, and an empty package list also
                // shows nothing.
                if (payDialog != dialog || result.getData() == null || result.getData().getRecharge() == null
                        || result.getData().getRecharge().isEmpty()) {
                    return;
                }
                final int rechargeId = result.getData().getRecharge().get(0).getRechargeId();
                dialog.setOnPayClickListener(v -> dialog.pay(rechargeId)).show();
            }
        });
    }

    public static void dismissPayDialog() {
        if (payDialog != null) {
            payDialog.dismiss();
            // Clearing the field makes a pending answer see a mismatch and skip showing.
            payDialog = null;
        }
    }
}
