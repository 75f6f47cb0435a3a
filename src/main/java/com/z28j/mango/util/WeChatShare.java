/*
 * Shares images and web pages to WeChat chats or the timeline through the WeChat open SDK.
 * register creates the shared IWXAPI, registers the app id and listens for the SDK's refresh
 * broadcast so it can register again. Each send method uses that static api, so register must have
 * run first. Each request gets a transaction id built from the current time and goes to the scene
 * chosen by the wrapper that was called.
 */
package com.z28j.mango.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatShare {

  public static IWXAPI api;

  /**
   * Ids have millisecond resolution, so two requests in the same millisecond share an id: prefix
   * "img" at 1000 ms gives "img_1000".
   */
  private static String uniqueId(String prefix) {
    return prefix + "_" + String.valueOf(System.currentTimeMillis());
  }

  public static void register(Context context) {
    if (context == null) {
      return;
    }
    api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
    api.registerApp("YOUR_WECHAT_APP_ID");

    // The receiver is registered on the given context and is not unregistered anywhere in this
    // class; on each refresh broadcast it repeats registerApp with the same id.
    context.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        api.registerApp("YOUR_WECHAT_APP_ID");
      }
    }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
  }

  public static void shareImageToTimeline(Bitmap bitmap, File image) {
    sendImage(bitmap, image, SendMessageToWX.Req.WXSceneTimeline);
  }

  public static void sendImage(Bitmap bitmap, File image, int scene) {
    WXImageObject imgObj = new WXImageObject();
    // The image is passed by file path and the bitmap only as its thumbnail; a null file throws
    // here.
    imgObj.setImagePath(image.getAbsolutePath());

    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = imgObj;
    msg.setThumbImage(bitmap);

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = uniqueId("img");
    req.message = msg;
    req.scene = scene;
    api.sendReq(req);
  }

  public static void shareWebpageToTimeline(String webpageUrl, String title, String description, Bitmap thumb) {
    sendWebpage(webpageUrl, title, description, thumb, SendMessageToWX.Req.WXSceneTimeline);
  }

  public static void sendWebpage(String webpageUrl, String title, String description, Bitmap thumb, int scene) {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = webpageUrl;
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = description;
    msg.setThumbImage(thumb);
    // The thumbnail bitmap is recycled right after being attached, so callers must not draw or
    // reuse it afterwards.
    thumb.recycle();

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = uniqueId("webpage");
    req.message = msg;
    req.scene = scene;
    api.sendReq(req);
  }

  public static void shareImageToSession(Bitmap bitmap, File image) {
    sendImage(bitmap, image, SendMessageToWX.Req.WXSceneSession);
  }

  public static void shareWebpageToSession(String webpageUrl, String title, String description, Bitmap thumb) {
    sendWebpage(webpageUrl, title, description, thumb, SendMessageToWX.Req.WXSceneSession);
  }

}
