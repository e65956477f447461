// Part of the WeChat open SDK stand-in (see com.tencent.mm.opensdk.openapi.WXAPIFactory).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /**
     * True when the request was handed to WeChat.
     */
    boolean sendReq(BaseReq req);
}
