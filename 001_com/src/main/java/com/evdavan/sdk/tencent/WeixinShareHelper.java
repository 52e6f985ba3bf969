/*
 * Shares a web page to WeChat through the Tencent SDK. The constructor registers the app id with a
 * new IWXAPI and creates a Handler whose messages 1 and 2 show toasts. shareWebpage runs a
 * WeixinShareTask on a background thread, which optionally downloads a thumbnail, builds a
 * SendMessageToWX request and reports problems by posting to that handler. isWeixinInstalled and
 * handleIntent forward to the same IWXAPI, and handleIntent lets an activity receive WeChat's
 * callbacks.
 */
package com.evdavan.sdk.tencent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.evdavan.sdk.api.HttpClient;
import com.evdavan.sdk.api.HttpRequest;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public final class WeixinShareHelper {

    private Context context;

    /**
     * Static, so each new helper overwrites the id seen by every instance.
     */
    private static String appId;

    private IWXAPI wxApi;

    private Handler resultHandler;

    public WeixinShareHelper(Context context, String appId) {
        this.context = context;
        WeixinShareHelper.appId = appId;
        wxApi = WXAPIFactory.createWXAPI(this.context, WeixinShareHelper.appId, true);
        wxApi.registerApp(WeixinShareHelper.appId);
        // A Handler built without a looper binds to the constructing thread's looper, so the
        // toasts posted by the background task run on that thread; message 0 does nothing.
        resultHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:

                        break;
                    case 1:
                        ToastUtil.show(WeixinShareHelper.this.context, "发送失败！");
                        break;
                    case 2:
                        ToastUtil.show(WeixinShareHelper.this.context, "该微信版本不支持朋友圈！");
                        break;
                }
            }
        };
    }

    public final void shareWebpage(String url, String title, String msgText, String imageUrl,
            boolean timeline) {
        (new WeixinShareTask(url, title, msgText, imageUrl, timeline)).execute();
    }

    public final boolean isWeixinInstalled() {
        return wxApi.isWXAppInstalled();
    }

    public final boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return wxApi.handleIntent(intent, handler);
    }

    /**
     * Inner class, so it uses the outer context, wxApi and resultHandler; execute passes no params
     * and the values come from the constructor.
     */
    public final class WeixinShareTask extends AsyncTask<String, Void, Void> {
        String url;
        String title;
        String description;
        String thumbUrl;
        boolean toTimeline;

        public WeixinShareTask(String url, String title, String description, String thumbUrl,
                boolean toTimeline) {
            this.url = url;
            this.title = title;
            this.description = description;
            this.thumbUrl = thumbUrl;
            this.toTimeline = toTimeline;
        }

        @Override
        protected final Void doInBackground(String[] params) {
            try {
                byte thumb[] = null;
                // A null thumbUrl skips the download and sends the message without a thumbnail.
                if (thumbUrl != null) {
                    HttpRequest request = new HttpRequest(context, thumbUrl, (short) 0, null);
                    request.setMethodGet();
                    request.setRawResponse();
                    HttpClient httpClient = new HttpClient();
                    thumb = httpClient.downloadBytes(request);
                }

                // 初始化一个WXWebpageObject，填写url
                WXWebpageObject wxobj = new WXWebpageObject();
                wxobj.webpageUrl = url;

                // An invalid page object posts the failure toast and sends nothing.
                if (!wxobj.checkArgs()) {
                    resultHandler.sendEmptyMessage(1);
                    return null;
                }

                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage wxmsg = new WXMediaMessage();
                wxmsg.mediaObject = wxobj;

                if (thumb != null) {
                    // 像素数超过150x150时缩放为150x150
                    Bitmap bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
                    // 200x100 is 20,000 pixels and is kept, while 300x200 is 60,000 and becomes
                    // 150x150 whatever its aspect ratio. Bytes that do not decode give a null
                    // bitmap, and the exception that follows is caught below as message 1.
                    if ((bmp.getWidth() * bmp.getHeight()) > (150 * 150))
                        bmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                    wxmsg.setThumbImage(bmp);
                }

                wxmsg.title = title;
                wxmsg.description = description;

                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction(url);
                req.message = wxmsg;

                // When toTimeline is true the scene stays 0. Otherwise scene 1 is used if
                // getWXAppSupportAPI reaches the threshold; below it, message 2 is posted and the
                // request is still sent with scene -1.
                int scene = 0;
                if (!toTimeline) {
                    int wxSdkVersion = wxApi.getWXAppSupportAPI();
                    if (wxSdkVersion >= 553779201) {
                        scene = 1;
                    } else {
                        resultHandler.sendEmptyMessage(2);
                        scene = -1;
                    }
                }
                req.scene = scene;

                // 调用api接口发送数据到微信
                boolean result = wxApi.sendReq(req);
                // The outcome reaches the handler only when toTimeline is false, and success posts
                // message 0, which does nothing.
                if (result) {
                    Logger.log("Weixin", "sendReq success");
                    if (!toTimeline)
                        resultHandler.sendEmptyMessage(0);
                } else if (!toTimeline)
                    resultHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                // Any exception during download, decoding or sending ends as the failure toast.
                resultHandler.sendEmptyMessage(1);
            }
            return null;
        }

        /**
         * Appends the current milliseconds to the url, or uses only the milliseconds when it is
         * null, so requests made in different milliseconds get distinct ids.
         */
        private String buildTransaction(final String type) {
            return type == null ? String.valueOf(System.currentTimeMillis())
                    : type + System.currentTimeMillis();
        }
    }
}
