/*
 * A confirmed payment posts TRADE_SUCCESS with the order's out_trade_no to notify_url from the
 * device itself and reads the reply: code 200 gives 9000, any other code 8000, and a failed
 * request 6002.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask: the payment of an order in the Alipay app (a billing service).
 * The user leaves the cashier unpaid (resultStatus 6001) unless confirmNext() was called first to
 * make the next payment go through; then, as Alipay does, the merchant's server hears of it at the
 * order's notify_url, and the answer is resultStatus 9000. Call from a background thread.
 */
public class PayTask {

    private static boolean confirmNext;

    public PayTask(Activity activity) {
    }

    /**
     * The user pays the next order.
     */
    public static synchronized void confirmNext() {
        confirmNext = true;
    }

    private static synchronized boolean takeConfirm() {
        boolean confirm = confirmNext;
        confirmNext = false;
        return confirm;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!takeConfirm()) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            return result;
        }
        Map<String, String> order = new HashMap<>();
        for (String part : orderInfo.split("&")) {
            int eq = part.indexOf('=');
            order.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection notify = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            notify.setRequestMethod("POST");
            notify.setDoOutput(true);
            try (OutputStream out = notify.getOutputStream()) {
                out.write(("out_trade_no=" + order.get("out_trade_no") + "&trade_status=TRADE_SUCCESS")
                        .getBytes(StandardCharsets.UTF_8));
            }
            boolean heard = notify.getResponseCode() == 200;
            notify.disconnect();
            result.put("resultStatus", heard ? "9000" : "8000");
        } catch (Exception e) {
            result.put("resultStatus", "6002");
            result.put("memo", "网络连接出错");
        }
        return result;
    }
}
