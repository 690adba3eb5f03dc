// Stand-in for the Alipay SDK's PayTask: answers unpaid (resultStatus "6001") unless a test set another status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String resultStatus;

    public PayTask(Activity activity) {
    }

    // For tests only: the resultStatus payV2 returns from now on; null restores "6001".
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /** Returns "resultStatus", "memo" and "result"; "result" is always "". */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", status == null ? "6001" : status);
        answer.put("memo", status == null ? "未支付" : "");
        answer.put("result", "");
        return answer;
    }
}
