/*
 * Writes debug log lines under the tag gxdj; prefixing "" turns a null message into the text null.
 */
package com.galdaro.gxdj.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class L {

    public static void d(String msg) {
        Log.d("gxdj", "" + msg);
    }
}
