// Part of the WeChat open SDK stand-in (see com.tencent.mm.opensdk.openapi.WXAPIFactory): a web
// page to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
