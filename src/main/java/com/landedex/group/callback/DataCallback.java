package com.landedex.group.callback;

/**
 * requestId names the request behind each callback, so one implementer can serve several requests.
 */
public interface DataCallback {
    /**
     * 数据回调结果
     * @param result 返回结果
     * @param requestId 请求标识
     */
    void onResult(Object result, String requestId);
    /**
     * 访问或网络异常导致失败回调
     * @param requestId 请求标识
     */
    void onFailure(String requestId);
}
