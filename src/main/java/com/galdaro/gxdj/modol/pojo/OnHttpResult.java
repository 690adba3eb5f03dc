/*
 * Callback pair for network requests: one receives the reply object on success, the other an error
 * message.
 */
package com.galdaro.gxdj.modol.pojo;

/**
 * 网络请求回调
 */
public interface OnHttpResult {

    void onSuccessful(Object obj);

    void onFailure(String errorMsg);
}
