/*
 * Injects plugin scripts and styles into web pages by answering intercepted WebView requests.
 * Plugin definitions come from a configuration object read through I18nUtils. A local read only
 * sets the seed script. A background task then loads the online copy, which replaces the plugin
 * list, restores each plugin's saved on/off state and preloads its JS and CSS. Settings events go
 * through setPluginOpen, which saves the flag, clears the per-host match cache and rebuilds the
 * host-to-resource map. interceptRequest serves fonts, the combined root script, the combined root
 * stylesheet or single mapped resources, and getSeedJsFor decides per domain whether a page gets
 * the seed script.
 */
package com.z28j.feel.intercept;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.app.feel.webview.WebViewBridge;
import com.z28j.adblock.AdBlockManager;
import com.z28j.gson.model.PluginInfo;
import com.z28j.gson.model.PluginList;
import com.z28j.common.FontManager;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.LocaleUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.UrlUtils;
import com.z28j.setting.BrowserSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PluginManager {
    private static final String LOG_TAG = "a";

    /**
     * Set from SEED_JS by both the local read and each accepted online refresh, and stays null
     * until a list supplies it. getSeedJsFor returns this shared value, so every matching domain
     * gets the same script.
     */
    public static String seedJs;
    /**
     * Online plugins whose supported range excludes this value are dropped. For example, min 2 and
     * max 3 is skipped because 3 < 4, while min 4 and max 9 is kept.
     */
    public final long PLATFORM_VERSION = 4;

    /**
     * Java runs field initializers before the constructor body, so the four listener fields are
     * already set when they are subscribed here.
     */
    public PluginManager() {
        EventBus.getInstance().subscribe("EVENT_NIGHT_MODE_SWITCH", nightModeListener);
        EventBus.getInstance().subscribe("EVENT_AD_BLOCK_CONFIG_CHANGE", adBlockListener);
        EventBus.getInstance().subscribe("EVENT_VIDEO_DETECT_CONFIG_UPDATE", videoDetectListener);
        EventBus.getInstance().subscribe("EVENT_PAGE_TRANSLATE_CONFIG_UPDATE", translateListener);
        loadLocalPlugins();
    }

    /**
     * Each listener ignores the event value and rereads the current setting, so repeated or stale
     * events still end in the right state.
     */
    private EventListener nightModeListener = new EventListener() {
        @Override
        public void onEvent(String eventKey, Object eventValue) {
            setPluginOpen("nightmode_v2", ThemeManager.isCustomThemeActive());
        }
    };
    private EventListener adBlockListener = new EventListener() {
        @Override
        public void onEvent(String eventKey, Object eventValue) {
            setPluginOpen("adblock", BrowserSettings.adBlockOpen.getValue());
        }
    };
    private EventListener videoDetectListener = new EventListener() {
        @Override
        public void onEvent(String eventKey, Object eventValue) {
            setPluginOpen("video_detect", BrowserSettings.autoDetectVideos.getValue());
        }
    };
    private EventListener translateListener = new EventListener() {
        @Override
        public void onEvent(String eventKey, Object eventValue) {
            setPluginOpen("page_translate", BrowserSettings.pageTranslate.getValue());
        }
    };

    /**
     * The single instance is created only when getInstance first touches this holder class,
     * relying on the JVM's one-time class initialization.
     */
    private static class InstanceHolder {
        public static final PluginManager INSTANCE = new PluginManager();
    }

    public static PluginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null for a null path, a missing file, a directory or a file that cannot be opened.
     * Otherwise the open stream is handed to the WebResourceResponse, which reads it later.
     */
    private WebResourceResponse fileResponse(File file, String encoding, String mimeType) {
        if (file == null) {
            return null;
        }
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        LogUtils.debug(LOG_TAG, "getFileData:" + file.getAbsolutePath());

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (Throwable e) {
        }
        if (is == null) {
            return null;
        }
        return new WebResourceResponse(mimeType, encoding, is);
    }

    private WebResourceResponse fontResponse(String fileName) {
        if (fileName == null) {
            return null;
        }

        // The placeholder name "default_font" is swapped for the reader font chosen in settings
        // before the file is looked up.
        if (StringUtils.isEqual(fileName, "default_font")) {
            fileName = BrowserSettings.readerFont.getValue();
        }
        File file = FontManager.fontFile(fileName);
        if (file == null) {
            return null;
        }
        return fileResponse(file, null, null);
    }

    /**
     * Null text becomes an empty body, so callers always get a response unless UTF-8 encoding
     * fails.
     */
    private WebResourceResponse stringResponse(String str, String mimeType) {
        if (str == null) {
            str = "";
        }
        ByteArrayInputStream is = null;
        LogUtils.debug(LOG_TAG, "returnStringData" + str);
        try {
            byte[] data = str.getBytes("UTF-8");
            if (data != null) {
                is = new ByteArrayInputStream(data);
            }
        } catch (Throwable e) {
        }
        if (is == null) {
            return null;
        }
        return new WebResourceResponse(mimeType, "UTF-8", is);
    }

    /**
     * Replaced as a whole by fetchOnlinePlugins rather than edited in place, so loops over the old
     * list keep seeing that list's contents.
     */
    private ArrayList<PluginInfo> plugins = new ArrayList<PluginInfo>();
    /**
     * Maps a domain to whether any plugin matched it on the first lookup. It is cleared whenever
     * the plugin list or any plugin's open flag changes.
     */
    private Map<String, Boolean> matchCache = new ConcurrentHashMap<String, Boolean>();
    /**
     * Maps host to (request path to config path). An empty config path means the request is
     * answered with an empty body.
     */
    private Map<String, Map<String, String>> cachedResourcesByHost = new HashMap<String, Map<String, String>>();

    /**
     * Reapplies six settings to a freshly loaded list. Each call also saves the flag again and
     * rebuilds state only where a plugin's flag actually changes.
     */
    private void syncSettings() {
        setPluginOpen("nightmode_v2", ThemeManager.isCustomThemeActive());
        setPluginOpen("vconsole", BrowserSettings.debugConsole.getValue());
        setPluginOpen("adblock", BrowserSettings.adBlockOpen.getValue());
        setPluginOpen("force_scale", BrowserSettings.openForceScale.getValue());
        setPluginOpen("video_detect", BrowserSettings.autoDetectVideos.getValue());
        setPluginOpen("page_translate", BrowserSettings.pageTranslate.getValue());
    }

    /**
     * Because this returns null, the debug-mode branch in fetchOnlinePlugins adds no plugin.
     */
    private PluginInfo getDebugPlugin() {
        // for debug
        return null;
    }

    /**
     * Fills info.js at most once. If the local copy is missing, it starts a background fetch and
     * sets js to the empty string right away. The first call then returns "" and later calls
     * return "" until the task stores the real script. A null config path leaves js null, and
     * callers skip the plugin.
     */
    private String loadJs(final PluginInfo info) {
        if (info == null) {
            return null;
        }
        if (info.js == null) {
            final String configPath = info.js_config_path;
            if (configPath != null) {
                String content = I18nUtils.getStringWithFlag(configPath, false);
                if (content != null) {
                    info.js = content;
                } else {
                    TaskScheduler.submit(new Task() {
                        @Override
                        public Object compute() {
                            String cont = I18nUtils.getStringWithFlag(configPath, true);
                            if (cont != null) {
                                info.js = cont;
                            }
                            return null;
                        }
                    });
                    info.js = "";
                }
            }
        }
        return info.js;
    }

    /**
     * Same caching as loadJs, applied to the plugin's stylesheet and info.css.
     */
    private String loadCss(final PluginInfo info) {
        if (info == null) {
            return null;
        }
        if (info.css == null) {
            final String configPath = info.css_config_path;
            if (configPath != null) {
                String content = I18nUtils.getStringWithFlag(configPath, false);
                if (content != null) {
                    info.css = content;
                } else {
                    TaskScheduler.submit(new Task() {
                        @Override
                        public Object compute() {
                            String cont = I18nUtils.getStringWithFlag(configPath, true);
                            if (cont != null) {
                                info.css = cont;
                            }
                            return null;
                        }
                    });
                    info.css = "";
                }
            }
        }
        return info.css;
    }

    // 找出所需要的Plugin
    private List<PluginInfo> matchPlugins(String host, String url, List<String> pluginids) {
        // A plugin is kept if it is open or its id is listed in pluginids, and if one of its host
        // patterns matches the whole host. A pattern m\..* matches m.news but not news.m. A null
        // hosts list matches any host. pluginids must not be null.
        List<PluginInfo> infos = new ArrayList<PluginInfo>();
        boolean matched;
        for (PluginInfo info : plugins) {
            // 没有打开的，不load
            if (!info.open && !pluginids.contains(info.id)) {
                continue;
            }

            // From Android 10 on, nightmode_v2 is always left out, even when it is requested by
            // id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (StringUtils.isEqual(info.id, "nightmode_v2")) {
                    continue;
                }
            }

            matched = false;
            // 没有hosts------ 表示支持任意站点
            if (info.hosts != null) {
                for (String h : info.hosts) {
                    // Patterns are compiled on every call. An invalid pattern throws
                    // PatternSyntaxException out of the match.
                    Pattern p = Pattern.compile(h);
                    Matcher m = p.matcher(host);
                    if (m.matches()) {
                        matched = true;
                        break;
                    }
                }
            } else {
                matched = true;
            }
            if (matched) {
                infos.add(info);
            }
        }
        return infos;
    }

    /**
     * Each matched plugin's script is wrapped in its own try/catch block, so an exception in one
     * plugin does not stop the plugins after it in the bundle.
     */
    private WebResourceResponse buildJsResponse(String host, String url, List<String> pluginids) {
        StringBuilder builder = new StringBuilder();
        for (PluginInfo info : matchPlugins(host, url, pluginids)) {
            String js = loadJs(info);
            if (js != null) {
                // The ad-block script is left out on whitelisted domains. Elsewhere its
                // placeholder is replaced with that URL's hiding rules, or with an empty string
                // when there are none.
                if (info.id.equals("adblock")) {
                    String domain = UrlUtils.extractDomain(url);
                    if (domain != null) {
                        if (AdBlockManager.getInstance().isWhitelisted(domain)) {
                            continue;
                        }
                    }
                    String base = AdBlockManager.getInstance().getHidingRules(url);
                    if (base == null) {
                        base = "";
                    }
                    js = js.replace("$SQDefaultBlockPathArray$", base);
                }
                if (info.id.equals("page_translate")) {
                    // The translation script receives the current app language as its target.
                    js = js.replace("$targetLang$", LocaleUtils.getCurrentLanguage());
                }
                builder.append("\ntry {\n");
                builder.append(js);
                builder.append("\n} catch(err) {}\n");
            }
        }
        // If no plugin matched, this still returns an empty text/javascript response rather than
        // null.
        return stringResponse(builder.toString(), "text/javascript");
    }

    /**
     * Stylesheets are simply joined with newlines and get no error wrapper.
     */
    private WebResourceResponse buildCssResponse(String host, String url, List<String> pluginids) {
        StringBuilder builder = new StringBuilder();
        for (PluginInfo info : matchPlugins(host, url, pluginids)) {
            String js = loadCss(info);
            if (js != null) {
                builder.append("\n");
                builder.append(js);
                builder.append("\n");
            }
        }
        return stringResponse(builder.toString(), "text/css");
    }

    /**
     * Merges the cached_resources of every open plugin by host, and later plugins override earlier
     * ones for the same path. The map is built fresh and then swapped in, so readers see either
     * the old map or the complete new one. If the list is empty, the previous map is kept.
     */
    private void rebuildCachedResources() {
        if (plugins == null || plugins.isEmpty()) {
            return;
        }
        Map<String, Map<String, String>> newMap = new HashMap<String, Map<String, String>>();
        for (PluginInfo info : plugins) {
            if (!info.open) {
                continue;
            }
            Map<String, Map<String, String>> remotes = info.cached_resources;
            if (remotes == null || remotes.isEmpty()) {
                continue;
            }
            Iterator<String> hosts = remotes.keySet().iterator();
            while (hosts.hasNext()) {
                String host = hosts.next();
                Map<String, String> hostMap = new HashMap<String, String>();
                // For example, if plugin A maps /a.js and plugin B maps /a.js and /b.js for the
                // same host, the result has both paths, with /a.js taken from B.
                if (newMap.containsKey(host)) {
                    hostMap.putAll(newMap.get(host));
                }
                hostMap.putAll(remotes.get(host));
                newMap.put(host, hostMap);
            }
        }
        cachedResourcesByHost = newMap;
    }

    /**
     * Checks run in this order: font paths (served even when ignoreJs is set), then the ignoreJs
     * cut-off, then the two root bundles, then single mapped files. A null return lets the WebView
     * load the request normally.
     */
    public WebResourceResponse interceptRequest(Uri uri, String url, List<String> pluginids, boolean ignoreJs) {
        if (uri == null) {
            return null;
        }

        String file = uri.getPath();
        if (file == null) {
            return null;
        }

        // default font bridge
        if (file.contains("/sq_fonts/")) {
            int lastIndex = file.indexOf("/sq_fonts/");
            if (lastIndex < 0) {
                return null;
            }
            // For example, the path /x/sq_fonts/serif.ttf resolves to the font name serif.ttf.
            return fontResponse(file.substring(lastIndex + "/sq_fonts/".length()));
        }

        // no plugin injection for this request
        if (ignoreJs) {
            return null;
        }

        // endsWith lets the bundle be requested under any directory prefix.
        if (file.endsWith("sq_root_js.js")) {
            return buildJsResponse(uri.getHost(), url, pluginids);
        } else if (file.endsWith("sq_root_css.css")) {
            return buildCssResponse(uri.getHost(), url, pluginids);
        }

        // single file
        if (cachedResourcesByHost != null && !cachedResourcesByHost.isEmpty()) {
            String host = uri.getHost();
            if (host != null) {
                Map<String, String> pmap = cachedResourcesByHost.get(host);
                if (pmap != null && !pmap.isEmpty()) {
                    // The lookup key is the full URI path, not just the file name.
                    String path = pmap.get(file);
                    if (path != null) {
                        // An empty mapping blocks the resource by answering it with an empty body.
                        if (TextUtils.isEmpty(path)) {
                            return stringResponse("", "*/*");
                        }
                        // The mapped content is read synchronously from the local copy, and a null
                        // result becomes an empty body.
                        return stringResponse(I18nUtils.getStringWithFlag(path, false), "*/*");
                    }
                }
            }
        }

        // 返回空，原始请求
        return null;
    }

    /**
     * The answer is cached per domain of url. Later calls for the same domain reuse it even if
     * pluginids differ, until the cache is cleared. parentUrl is passed as the url argument of
     * matchPlugins.
     */
    public String getSeedJsFor(String url, String parentUrl, List<String> pluginids) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        String host = UrlUtils.extractDomain(url);
        if (host == null) {
            return null;
        }
        Boolean cachematch = matchCache.get(host);
        if (cachematch != null) {
            if (cachematch) {
                return seedJs;
            } else {
                return null;
            }
        }
        List<PluginInfo> findPlugins = matchPlugins(host, parentUrl, pluginids);
        if (findPlugins != null && findPlugins.size() > 0) {
            matchCache.put(host, true);
            return seedJs;
        } else {
            matchCache.put(host, false);
            return null;
        }
    }

    /**
     * The callback runs only if a plugin with this id exists and its script is non-empty. On the
     * first request, while loadJs is still fetching in the background, it gets "" and does not
     * call back.
     */
    public void getPluginJs(String pluginid, WebViewBridge.PluginJsCallback callback) {
        if (plugins == null) {
            return;
        }
        for (PluginInfo plugin : plugins) {
            if (StringUtils.isEqual(pluginid, plugin.id)) {
                String js = loadJs(plugin);
                if (!StringUtils.isEmpty(js) && callback != null) {
                    callback.onPluginJs(js);
                }
                break;
            }
        }
    }

    /**
     * The flag is saved even when the id is unknown or the list is not loaded yet.
     * fetchOnlinePlugins later reads the same Plugin__id key. The cache is cleared and rebuilt
     * only on a real change.
     */
    public void setPluginOpen(String pluginid, boolean open) {
        PreferenceStore.putBoolean(String.format("Plugin__%s", pluginid), open);
        if (plugins == null) {
            return;
        }
        for (PluginInfo plugin : plugins) {
            if (StringUtils.isEqual(pluginid, plugin.id)) {
                if (plugin.open != open) {
                    plugin.open = open;
                    matchCache.clear();
                    rebuildCachedResources();
                }
                break;
            }
        }
    }

    /**
     * The local read only takes the seed script. The plugin list itself is built only by
     * fetchOnlinePlugins.
     */
    public void loadLocalPlugins() {
        PluginList pluginList = I18nUtils.getObjectWithFlag("root/week_update/plugins", PluginList.class, false);
        if (pluginList != null) {
            seedJs = pluginList.SEED_JS;
        }
        fetchOnlinePlugins();
    }

    /**
     * Prevents overlapping refreshes. It is set only after a usable list arrives and is reset when
     * the refresh finishes.
     */
    private boolean updating = false;

    public void fetchOnlinePlugins() {
        // The flag is checked both here and inside the task, because another refresh may start
        // between submitting the task and running it.
        if (updating) {
            return;
        }
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                if (updating) {
                    return null;
                }
                PluginList pluginList = I18nUtils.getObjectWithFlag("root/week_update/plugins", PluginList.class, true);
                if (pluginList == null) {
                    return null;
                }
                if (pluginList.onlinePlugins == null) {
                    return null;
                }

                updating = true;

                seedJs = pluginList.SEED_JS;

                ArrayList<PluginInfo> local = new ArrayList<PluginInfo>();
                for (PluginInfo online : pluginList.onlinePlugins) {
                    if (online == null) {
                        continue;
                    }
                    if (online.min_platform_version > PLATFORM_VERSION || online.max_platform_version < PLATFORM_VERSION) {
                        continue;
                    }
                    if (TextUtils.isEmpty(online.id) || TextUtils.isEmpty(online.name)) {
                        // no_match_id
                        continue;
                    }
                    // The saved choice for this id wins over the online default.
                    online.open = PreferenceStore.getBoolean(String.format("Plugin__%s", online.id), online.open);
                    // Preloading can schedule further background fetches for scripts or styles
                    // that are not stored locally.
                    loadJs(online);
                    loadCss(online);
                    local.add(online);
                }
                if (AppContext.isDebugMode()) {
                    PluginInfo debug = PluginManager.this.getDebugPlugin();
                    if (debug != null) {
                        local.add(debug);
                    }
                }
                // 替换此次，移除了的将无法被使用
                plugins = local;

                // Clearing after the swap drops per-domain answers computed from the old list.
                // syncSettings then reapplies the settings to the new objects before the resource
                // map is rebuilt.
                matchCache.clear();
                syncSettings();
                rebuildCachedResources();

                updating = false;
                return null;
            }
        });
    }
}
