/*
 * Opens a URL by trying, in order, the app link router, then the link dispatcher of a HomeActivity
 * in front, and finally a VIEW intent that starts HomeActivity with the tab flags as extras.
 */
package com.garralia.feel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.z28j.magsite.cache.AppLinkRouter;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.IntentUtils;

public class UrlOpener {

    /*
     * 启动首页, 用指定 URL 打开网页
     * @param context 上下文
     * @param url     要打开的 URL
     * @return 打开的结果
     *    - 0 参数为空
     *    - 1 已由当前页面处理
     *    - 2 已启动首页
     */
    public static int openUrl(Context context, String url, boolean newTab) {
        // Plain opening never asks for a new load.
        return openUrlInTab(context, url, newTab, false);
    }

    public static int openUrlInTab(Context context, String url, boolean newTab, boolean newLoad) {
        if (context == null || url == null) {
            return 0;
        }

        if (AppLinkRouter.getInstance().handleUrl(url)) {
            return 1;
        }

        Activity act = AppContext.getCurrentActivity();
        // When another activity is in front, this step is skipped and its links fall through to
        // the intent.
        if (act != null && act instanceof HomeActivity) {
            if (((HomeActivity) act).getLinkDispatcher().dispatch(url)) {
                return 1;
            }
        }

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The flags travel as intent extras, for HomeActivity to read when it handles the intent.
        intent.putExtra("KEY_NEW_TAB", newTab);
        intent.putExtra("KEY_NEW_LOAD", newLoad);
        IntentUtils.startActivitySafely(intent);

        return 2;
    }
}
