/*
 * Resolves search engine settings for the browser: it loads the engine list and per-engine JSON
 * configs through I18nUtils, builds search and suggestion URLs, pulls the typed query back out of
 * a results-page URL, and keeps a capped search history in PreferenceStore. All state is static
 * and lazily cached: the engine list, the current config, configs by id, the history holder and
 * the last extracted query. getCurrentConfig feeds buildSearchUrl, and getEngineList feeds both
 * config selection and URL matching. reset() must be called after the engine setting or localized
 * data changes, because nothing else invalidates these caches.
 */
package com.meltera.search;

import android.net.Uri;
import android.text.TextUtils;

import com.z28j.gson.model.SearchEngineConfig;
import com.z28j.gson.model.SearchEngineItem;
import com.z28j.gson.model.SearchEngineList;
import com.z28j.jsbridge.StringListHolder;
import com.z28j.mango.net.HttpUtil;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.UrlUtils;
import com.z28j.setting.BrowserSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索引擎管理类，用于解析搜索引擎配置
 */
public class SearchEngineManager {
    private static final String HISTORY_KEY = "SEARCH_HISTORY_KEY";

    /**
     * Loaded once on first use and kept until reset().
     */
    private static SearchEngineList engineList;
    /**
     * Stays null when no config could be resolved, so the next getCurrentConfig call tries again.
     */
    private static SearchEngineConfig currentConfig;
    /**
     * The shared history holder, which addSearchHistory edits in place so later getHistory calls
     * see the new list without reading storage again.
     */
    private static StringListHolder history;
    /**
     * Holds configs keyed by engine id, and only ones that parsed to a non-null object.
     */
    private static Map<String, SearchEngineConfig> configCache = new HashMap<String, SearchEngineConfig>();

    public static SearchEngineConfig getEngineConfig(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // 从缓存中读取
        SearchEngineConfig config = configCache.get(id);
        if (config != null) {
            return config;
        }
        // The id doubles as the I18nUtils key whose string is the engine's JSON config.
        String fileString = I18nUtils.getString(id);
        if (!TextUtils.isEmpty(fileString)) {
            try {
                config = JsonUtils.fromJson(fileString, SearchEngineConfig.class);
                if (config == null) {
                    return null;
                }
                if (config.tipsJs != null) {
                    // tipsJs first holds a key, and here it is replaced by the string stored under
                    // that key.
                    config.tipsJs = I18nUtils.getString(config.tipsJs);
                }
                configCache.put(id, config);
            } catch (Throwable e) {
                LogUtils.logException(e);
            }
        }
        return config;
    }

    public static SearchEngineList getEngineList() {
        if (engineList == null) {
            engineList = I18nUtils.getObject("root/half_year_update/search_engine_list", SearchEngineList.class);
        }
        return engineList;
    }

    public static String fetchTips(String keyword, SearchEngineConfig config) {
        if (config == null) {
            return null;
        }
        // Both the suggestion URL and its script are required; without either, no request is made.
        if (TextUtils.isEmpty(config.tipsUrl) || TextUtils.isEmpty(config.tipsJs)) {
            return null;
        }
        String result = null;
        try {
            // 注意搜索时的编码和联想时的编码不一定一样
            String encodeCharSet = "utf-8";
            if (!TextUtils.isEmpty(config.encodeCharset)) {
                encodeCharSet = config.encodeCharset;
            }
            String decodeCharSet = "utf-8";
            if (!TextUtils.isEmpty(config.decodeCharset)) {
                decodeCharSet = config.decodeCharset;
            }
            // 请求联想接口
            result = HttpUtil.fetchTextWithParams(String.format(config.tipsUrl, URLEncoder.encode(keyword, encodeCharSet)),
                    null, encodeCharSet, decodeCharSet);
            if (result == null) {
                return null;
            }
        } catch (Throwable stackEx) {
            // Any failure, such as an unknown charset or a network error, yields null rather than
            // an exception.
            return null;
        }
        return result;
    }

    public static String buildSearchUrl(String searchKey) {
        if (searchKey == null) {
            searchKey = "";
        }
        boolean customEnabled = BrowserSettings.isUseCustomSearch();
        String customUrl = BrowserSettings.getCustomSearch();
        SearchEngineConfig config = getCurrentConfig();
        // The chosen engine's targetUrl wins unless custom search is on; for "a b" the encoded key
        // is "a+b", so a pattern ending in "?q=%s" yields "?q=a+b".
        if (config != null && !customEnabled) {
            try {
                return String.format(config.targetUrl, URLEncoder.encode(searchKey, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtils.logException(e);
            }
        }
        try {
            String searchKeyEnc = URLEncoder.encode(searchKey, "utf-8");
            // With custom search on but an empty custom URL, this skips the engine config and uses
            // the fixed default pattern.
            if (customEnabled && !TextUtils.isEmpty(customUrl)) {
                return String.format(customUrl, searchKeyEnc);
            }
            return String.format("https://m.baidu.com/s?word=%s", searchKeyEnc);
        } catch (UnsupportedEncodingException e) {
            LogUtils.logException(e);
        } catch (Throwable t) {

        }
        return "https://m.baidu.com/";
    }

    public static void reset() {
        engineList = null;
        currentConfig = null;
        configCache.clear();
        // The caches are cleared before this call so it resolves the engine again from fresh data.
        getCurrentConfig();
    }

    public static SearchEngineConfig getCurrentConfig() {
        if (currentConfig == null) {
            String currentId = BrowserSettings.getSearchEngine();
            SearchEngineList result = SearchEngineManager.getEngineList();
            if (result == null || result.searchEngineItems == null || result.searchEngineItems.length == 0) {
                return null;
            }
            // With no saved choice, the first listed engine becomes the default and is persisted,
            // so later calls and getCurrentEngineName agree.
            if (currentId == null) {
                currentId = result.searchEngineItems[0].id;
                BrowserSettings.setSearchEngine(currentId);
            }
            currentConfig = SearchEngineManager.getEngineConfig(currentId);
        }
        return currentConfig;
    }

    public static void addSearchHistory(String key) {
        boolean resetSwitch = BrowserSettings.noFootprint.getValue();
        // History is only recorded when the no-footprint mode is off and the history setting is
        // on.
        if (!resetSwitch && BrowserSettings.searchHistory.getValue()) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            ArrayList<String> newList = new ArrayList<>();
            StringListHolder holder = getHistory();
            // The new key goes first, followed by at most 9 older entries that differ from it,
            // giving a cap of 10 and moving a repeated key to the front; for example, adding "b"
            // to [a, b, c] gives [b, a, c].
            newList.add(key);
            if (holder.items != null) {
                int ix = 0;
                for (String h : holder.items) {
                    if (!h.equals(key)) {
                        newList.add(h);
                        ix++;
                        if (ix == 9) {
                            break;
                        }
                    }
                }
            }
            // The cached holder is updated before saving, so memory stays current even if
            // serialization returns null and nothing is saved.
            holder.items = newList;
            String raw = JsonUtils.toJson(holder);
            if (raw != null) {
                PreferenceStore.putString(HISTORY_KEY, raw);
            }
        }
    }
    /**
     * Unlike getCurrentConfig, this picks no default: it returns null when no engine is saved or
     * no listed item with a non-empty id and name matches.
     */
    public static String getCurrentEngineName() {
        String currentId = BrowserSettings.getSearchEngine();
        if (currentId != null) {
            SearchEngineList result = getEngineList();
            if (result != null && result.searchEngineItems != null && result.searchEngineItems.length != 0) {
                for (int i = 0; i < result.searchEngineItems.length; i++) {
                    SearchEngineItem item = result.searchEngineItems[i];
                    if (item != null && !TextUtils.isEmpty(item.id) && !TextUtils.isEmpty(item.name)) {
                        if (currentId.equals(item.id)) {
                            return item.name;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A one-entry memo of the last URL and its result, which also remembers null results.
     */
    private static String lastQuery = null;
    private static String lastQuery_result = null;

    public static String extractQuery(String url) {
        if (url == null) {
            return null;
        }
        // Repeated calls with the same URL skip parsing and the pattern scan.
        if (lastQuery != null && lastQuery.equals(url)) {
            return lastQuery_result;
        }

        String result = matchQueryFromUrl(url);
        lastQuery = url;
        lastQuery_result = result;

        return result;
    }

    private static String matchQueryFromUrl(String url) {
        try {
            SearchEngineList result = getEngineList();
            if (result == null || result.url_patterns == null) {
                return null;
            }
            // parse url
            String host = null;
            String path = null;
            String query = null;

            Uri uri = UrlUtils.parseUri(url);
            host = uri.getHost();
            path = uri.getPath();
            query = uri.getQuery();
            if (query == null) {
                return null;
            }

            // Patterns are tried in list order and the first non-empty value wins; a null hosts,
            // paths or keys array means that check is skipped for the pattern.
            for (SearchEngineList.SearchURLPattern pattern : result.url_patterns) {
                // host match
                if (pattern.hosts != null) {
                    // A pattern that needs a host stops the whole lookup when the URL has none,
                    // instead of moving on to the next pattern.
                    if (host == null) {
                        return null;
                    }
                    boolean hostMatch = false;
                    for (String urlHost : pattern.hosts) {
                        // Hosts match by suffix, so an entry of "example.com" also matches
                        // "m.example.com"; paths below must match exactly.
                        if (host.endsWith(urlHost)) {
                            hostMatch = true;
                            break;
                        }
                    }
                    if (!hostMatch) {
                        continue;
                    }
                }
                // path match
                if (pattern.paths != null) {
                    if (path == null) {
                        return null;
                    }
                    boolean pathMatch = false;
                    for (String urlPath : pattern.paths) {
                        if (path.equals(urlPath)) {
                            pathMatch = true;
                            break;
                        }
                    }
                    if (!pathMatch) {
                        continue;
                    }
                }
                // key match
                if (pattern.keys != null) {
                    if (query == null) {
                        return null;
                    }
                    for (String key : pattern.keys) {
                        // query=keyword&key=xxx&que=aaa
                        String token = key + "=";
                        // An occurrence of "key=" that directly follows another character (e.g.
                        // "aq=" for key "q") is skipped in favour of a later occurrence.
                        int keyIndex = query.indexOf(token);
                        while (keyIndex > 0 && query.charAt(keyIndex - 1) != '&' && query.charAt(keyIndex - 1) != '?') {
                            keyIndex = query.indexOf(token, keyIndex + 1);
                        }
                        if (keyIndex >= 0) {
                            // query<uery=keyword
                            if (keyIndex > 0) {
                                char lastChar = query.charAt(keyIndex-1);
                                if (lastChar != '&' && lastChar != '?') {
                                    continue;
                                }
                            }
                            // Skips past "key=" to the value; for query "a=1&q=hello&b=2" and key
                            // "q", keyIndex is 4, start is 6 and end is 11, giving "hello".
                            int start = keyIndex + key.length() + 1;
                            int end = query.indexOf('&', start);
                            String match = null;
                            // When no '&' follows, indexOf gives -1 and the value runs to the end
                            // of the query.
                            if (end < start) {
                                match = query.substring(start);
                            } else {
                                match = query.substring(start, end);
                            }
                            if (match != null && match.length() > 0) {
                                // The value is decoded with the pattern's charset, or UTF-8 if it
                                // has none; an empty value moves on to the next key.
                                return URLDecoder.decode(match, (pattern.encode != null ? pattern.encode : "UTF-8"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parse or decoding failures are treated as no match.
            return null;
        }
        return null;
    }

    public static StringListHolder getHistory() {
        if (history == null) {
            String raw = PreferenceStore.getString(HISTORY_KEY, (String)null);
            if (raw != null) {
                history = JsonUtils.fromJson(raw, StringListHolder.class);
            }
            // If nothing is stored or parsing yields null, an empty holder is used and cached.
            if (history == null) {
                history = new StringListHolder();
            }
        }
        return history;
    }

    public static void clearHistory() {
        history = new StringListHolder();
        // Storage gets an empty string, which getHistory later reads back through the same
        // null-to-empty-holder path.
        PreferenceStore.putString(HISTORY_KEY, "");
    }
}
