// Part of the WeChat open SDK stand-in (see com.tencent.mm.opensdk.openapi.WXAPIFactory): a
// request to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
