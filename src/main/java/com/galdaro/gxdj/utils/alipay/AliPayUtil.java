/*
 * Starts an Alipay payment through PayTask on a worker thread and reports back on the UI thread: a
 * success status calls MainActivity.payResultCallBack, anything else shows a failure toast.
 */
package com.galdaro.gxdj.utils.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galdaro.gxdj.act_manager.MainActivity;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 支付宝支付
 */
public class AliPayUtil {

    private Activity activity;

    public AliPayUtil(Activity activity) {
        this.activity = activity;
    }

    public void pay(String orderNo, String title, String describe, String totalFee) {
        // The order fields are URL-encoded into one key=value& string; a null field becomes the
        // text null through String.valueOf in encode.
        final String orderInfo = "out_trade_no=" + encode(orderNo) + "&subject=" + encode(title)
                + "&body=" + encode(describe) + "&total_amount=" + encode(totalFee);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow returns, which is why it runs off the UI
                // thread.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a resultStatus of exactly 9000 counts as success; a null map or any
                        // other status is a failure.
                        if (result != null && "9000".equals(result.get("resultStatus"))) {
                            MainActivity.payResultCallBack();
                        } else {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private static String encode(String s) {
        try {
            // An encoding error yields an empty string rather than an exception.
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
