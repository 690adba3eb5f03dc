// Stand-in for xUtils 2's ResponseInfo: carries the response body as a String.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /** The response body, always delivered as a String. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
