/*
 * Holds one global flag saying whether a page should reload when the user returns to it.
 */
package com.galdaro.gxdj.act_manager.home;

public class PublicFragment {

    // 返回时页面是否需要刷新
    public static boolean isReload;
}
