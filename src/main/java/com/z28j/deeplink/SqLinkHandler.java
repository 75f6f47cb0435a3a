/*
 * Turns "sq" scheme links into in-app navigation chosen by the URL host. It first builds page
 * arguments from the host, the URL and the query parameters, then maps the host to a fragment
 * class and starts it in HomeActivity. The "video" host plays the URL through VideoLinks instead.
 * An unknown or empty host, or a URL that does not parse, does nothing.
 */
package com.z28j.deeplink;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.garralia.feel.HomeActivity;
import com.meltera.downloader.DownloaderFragment;
import com.z28j.feel.history.HistoryFragment;
import com.z28j.feel.mark.MarkFragment;
import com.z28j.feel.webapp.WebAppHomeFragment;
import com.app.feel.webview.ReaderWebFragment;
import com.z28j.mango.frame.PageNavigator;
import com.z28j.mango.util.UrlUtils;
import com.z28j.theme.ThemeFragment;
import com.z28j.video.VideoLinks;

import java.util.Map;

public class SqLinkHandler extends LinkHandler {
    @Override
    protected String getScheme() {
        return "sq";
    }

    @Override
    protected void handle(Context context, String url, String host, Map<String, String> parameters) {
        Bundle args = new Bundle();
        if (host != null) {
            args.putString("KEY_HOST", host);
        }
        if (url != null) {
            args.putString("KEY_URL", url);
        }
        // Query parameters are copied after KEY_HOST and KEY_URL, so a parameter with either of
        // those names overrides it.
        if (parameters != null) {
            for (String name : parameters.keySet()) {
                args.putString(name, parameters.get(name));
            }
        }

        // The URL is parsed again only as a check; the parsed value is not used further.
        Uri uri = UrlUtils.parseUri(url);
        if (uri == null) {
            return;
        }

        if (TextUtils.isEmpty(host)) {
            return;
        }

        Class pageClazz = null;

        if (TextUtils.equals(host, "bookmark")) {
            pageClazz = MarkFragment.class;
        } else if (TextUtils.equals(host, "history")) {
            pageClazz = HistoryFragment.class;
        } else if (TextUtils.equals(host, "downloads")) {
            pageClazz = DownloaderFragment.class;
        } else if (TextUtils.equals(host, "theme")) {
            pageClazz = ThemeFragment.class;
        } else if (TextUtils.equals(host, "discovery")) {
            pageClazz = WebAppHomeFragment.class;
        } else if (TextUtils.equals(host, "book")) {
            pageClazz = ReaderWebFragment.class;
        } else if (TextUtils.equals(host, "bookshelf")) {
            // "bookshelf" and "videos" open the same page as "bookmark".
            pageClazz = MarkFragment.class;
        } else if (TextUtils.equals(host, "videos")) {
            pageClazz = MarkFragment.class;
        } else if (TextUtils.equals(host, "video")) {
            // The whole URL goes to the video player, and the method returns without opening a
            // page; the built arguments are not passed on.
            VideoLinks.playVideo(url);
            return;
        }

        if (pageClazz != null) {
            PageNavigator.startPage(context, HomeActivity.class, pageClazz, args);
        }
    }
}
