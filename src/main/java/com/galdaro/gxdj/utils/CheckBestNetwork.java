/*
 * Holds the server address in use, which is set to LinkInfo.Host in every shown path.
 */
package com.galdaro.gxdj.utils;

import android.content.Context;

import com.galdaro.gxdj.modol.constans.LinkInfo;

/**
 * 当前使用的服务器地址
 */
public class CheckBestNetwork {

    public static String bestUrl = LinkInfo.Host;

    // 只使用配置的服务器地址
    public static void getBesturl(Context context) {
        // Resets bestUrl to the configured host whatever the context.
        bestUrl = LinkInfo.Host;
    }
}
