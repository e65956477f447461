/*
 * Sends one WeChat webpage share and closes itself. onCreate registers the app with the WeChat
 * SDK, builds a message with a fixed page, title, description and thumbnail, sends it to chat or
 * timeline according to the intent's type extra, and finishes at once without waiting for a reply.
 */
package com.landedex.group.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.landedex.group.R;

public class ShareActivity extends AppCompatActivity {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 微信
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将应用appid注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Defaults to 0 when the extra is missing; 0 shares to a chat session, and any other value
        // shares to the timeline.
        int shareType = getIntent().getIntExtra("type", 0);
        shareToWeChat(shareType);
        // Finishes straight after sendReq; the share result is not awaited here.
        finish();
    }

    /**
     * 利用微信分享网页到微信好友、微信朋友圈
     *
     * @param wxShareType 分享的类型，好友&朋友圈
     */
    private void shareToWeChat(int wxShareType) {
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = "http://203.0.113.10/xiazai/xiazai.html";

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "便捷商城";
        msg.description = "我正在浏览这个app,觉得真不错,推荐给你哦~";
        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.wei_share_icon));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request a distinct transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = wxShareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

}
