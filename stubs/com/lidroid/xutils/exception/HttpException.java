// Stand-in for xUtils 2's HttpException: a failed request, with the HTTP status code (0 if none).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    /** A non-2xx HTTP status; {@code code} is the status code. */
    public HttpException(int code, String message) {
        super(message);
        this.exceptionCode = code;
    }

    /** A transport failure (no status code: 0). */
    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.exceptionCode = 0;
    }

    /** The HTTP status code, or 0 if the request failed before a response arrived. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
