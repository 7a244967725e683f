/*
 * A reply that arrived but reports failure (state code not 0); it carries the whole reply.
 */
package com.hq.http;

public class ResultException extends Exception {
    private static final long serialVersionUID = 1L;
    private final transient HttpData<?> mHttpData;

    public ResultException(String message, HttpData<?> data) {
        super(message);
        mHttpData = data;
    }

    public HttpData<?> getHttpData() {
        return mHttpData;
    }
}
