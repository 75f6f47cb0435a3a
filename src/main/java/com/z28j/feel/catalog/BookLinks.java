package com.z28j.feel.catalog;

import android.text.TextUtils;

import com.garralia.feel.R;
import com.z28j.gson.model.CategoryModel;
import com.z28j.gson.model.ReadingInfo;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.Md5Utils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;

import java.util.Map;

public class BookLinks {
    /**
     * Hashing the link gives a fixed-length preference key whatever characters the page or
     * category hold, and identical links always map to the same key.
     */
    private static String readingInfoKey(String linkUrl) {
        return "CurrentReadingInfoKey_" + Md5Utils.md5UpperCase(linkUrl);
    }

    public static void saveReadingInfo(String category, String page, String pageUrl, float percent, String title, CategoryModel.ItemModel[] chapters) {
        // When a category is given, the link is built from the category alone, so every page saved
        // under one category writes the same entry; only a call without a category is keyed by
        // page.
        String url = StringUtils.isEmpty(category) ? buildBookUrl(page, null) : buildBookUrl(null, category);
        ReadingInfo info = new ReadingInfo();
        info.currentPageUrl = pageUrl;
        info.percent = percent;
        info.currentChapterTitle = title;
        info.chapters = chapters;
        String json = JsonUtils.toJson(info);
        PreferenceStore.putString(readingInfoKey(url), json);
    }

    public static String getBookshelfTag() {
        return "bookshelf";
    }

    public static boolean isBookshelfUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only the exact bookshelf tag counts; no prefixed or query form is accepted.
        if (StringUtils.isEqual(url, getBookshelfTag())) {
            return true;
        }
        return false;
    }

    public static boolean isBookUrl(String url) {
        if (url == null) {
            return false;
        }
        // A book link needs a non-empty page parameter, and isCategoryOnlyUrl requires an empty
        // one, so the two never both return true.
        return url.startsWith("sq://book?") && !StringUtils.isEmpty(getPageParam(url));
    }

    public static boolean isCategoryOnlyUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.startsWith("sq://book?") && StringUtils.isEmpty(getPageParam(url)) && !StringUtils.isEmpty(getCategoryParam(url));
    }

    public static String getPageParam(String url) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("sq://book?")) {
            return null;
        }
        // Null comes back both for non-book links and when the query cannot be parsed, so callers
        // cannot tell those cases apart.
        String query = UrlUtils.getQuery(url);
        Map<String, String> params = UrlUtils.parseQuery(query);
        if (params != null) {
            return params.get("page");
        }
        return null;
    }

    public static String getCategoryParam(String url) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("sq://book?")) {
            return null;
        }
        String query = UrlUtils.getQuery(url);
        Map<String, String> params = UrlUtils.parseQuery(query);
        if (params != null) {
            return params.get("category");
        }
        return null;
    }

    public static ReadingInfo loadReadingInfo(String category, String page) {
        // Unlike saveReadingInfo, both page and category go into the link, so a stored entry is
        // found only when the link built here equals the one built when saving.
        String url = buildBookUrl(page, category);
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        String json = PreferenceStore.getString(readingInfoKey(url), null);
        return JsonUtils.fromJson(json, ReadingInfo.class);
    }

    public static String buildBookUrl(String page, String category) {
        page = UrlUtils.encode(page);
        category = UrlUtils.encode(category);
        return String.format("sq://book?page=%s&category=%s",
                StringUtils.isEmpty(page) ? "" : page,
                StringUtils.isEmpty(category) ? "" : category
        );
    }

    public static String getBookshelfTitle() {
        return ResourceUtils.getString2(R.string.hy);
    }

    public static void showBookshelfToast() {
        String formatString = ResourceUtils.getString2(R.string.he);
        String text = ResourceUtils.getString2(R.string.hv);
        ToastUtils.showShortToast(String.format(formatString, text, getBookshelfTitle()));
    }
}
