// Part of the xUtils stand-in (see com.lidroid.xutils.HttpUtils): the outcome of a request.
package com.lidroid.xutils.http;

/**
 * Only result is kept; xUtils' ResponseInfo also holds the status code, the reason phrase and the
 * headers.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
