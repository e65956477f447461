package com.landedex.group.callback;

/**
 * method names the request behind each callback, so one implementer can serve several requests.
 */
public interface DataCallback {
    /**
     * 数据回调结果
     * @param result 返回结果
     * @param method 方法名称
     */
    void onResult(Object result, String method);
    /**
     * 访问或网络异常导致失败回调
     * @param method 方法名称
     */
    void onFailure(String method);
}
