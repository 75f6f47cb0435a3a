/*
 * Loads ad-block settings, parses filter lists into domain-keyed rule indexes, and answers two
 * questions for the browser: whether a request URL matches a network rule, and which
 * element-hiding rules apply to a page host. Configuration comes from a bundled config and from
 * user JSON in preferences. The two are merged in loadConfigs, and loadFilterLists then parses the
 * custom, common and subscribed lists and feeds each one to indexFilterList. matchUrl and
 * getHidingRules return null until the loadLock flag says indexing has finished; reload clears
 * every index and rebuilds it. Rule hit counts and per-rule attach info (forbidden flag,
 * user-added marks) are kept in memory and written back to preferences.
 */
package com.z28j.adblock;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.z28j.adblock.FilterListParser.DomainNode;
import com.z28j.adblock.FilterListParser.DomainRules;
import com.z28j.adblock.FilterListParser.DomainSpec;
import com.z28j.adblock.FilterListParser.ElementHideRule;
import com.z28j.adblock.FilterListParser.FilterList;
import com.z28j.adblock.FilterListParser.FilterText;
import com.z28j.adblock.FilterListParser.NetworkRule;
import com.z28j.adblock.FilterListParser.Rule;
import com.z28j.adblock.FilterListParser.RuleFactory;
import com.z28j.adblock.FilterListParser.RuleGroup;
import com.z28j.adblock.FilterListParser.RuleLookup;
import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.app.feel.webview.WebViewController;
import com.z28j.gson.model.AdBlockConfig;
import com.z28j.gson.model.AdBlockConfig.AdBlockPlusSource;
import com.z28j.gson.model.AdMarkItem;
import com.z28j.gson.model.AdblockAttachInfo;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.Md5Utils;
import com.z28j.mango.util.NetworkUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StorageUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.row.SideTextButtonItem;
import com.z28j.mango.view.row.TextItem;
import com.z28j.setting.BrowserSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton reached through getInstance. The public constructor runs init, so every
 * extra instance would load configs, history and filter lists again.
 */
public class AdBlockManager {

    private static final String TAG = "b";
    /**
     * Match counts keyed by rule normalizedText, for both network and element-hiding rules.
     * Guarded by synchronizing on the map itself and persisted under KEY_AD_BLOCK_HISTORY by
     * saveHistory.
     */
    public final Map<String, Integer> hitCounts = new HashMap<String, Integer>();
    /**
     * Null means not yet read from preferences; always go through getAttachInfo. Keys are rule
     * normalizedText, except that saveSelectors keys entries by the MD5 hex of a selector string.
     */
    private Map<String, AdblockAttachInfo> attachInfoMap = null;
    private WebViewController webViewHost;
    /**
     * Set by the first checkAutoUpdate pass so that later calls return at once.
     */
    private boolean updating = false;
    /**
     * User-added whitelist hosts, read lazily by getWhiteList. addWhiteListDomain inserts at index
     * 0, so the newest entry comes first.
     */
    private List<String> whiteList;
    private FilterListParser filterEngine = new FilterListParser();
    /**
     * False until loadFilterLists has indexed everything; matchUrl and getHidingRules return null
     * while it is false. It is written under loadMonitor, and reload sets it back to false before
     * rebuilding.
     */
    private Boolean loadLock = new Boolean(false);
    private final Object loadMonitor = new Object();
    /**
     * Copy-on-write list, so loops in checkAutoUpdate, setFilterEnabled and findCustomFilter
     * iterate over a snapshot while a reload clears the list and adds to it.
     */
    public List<FilterListParser.FilterList> filterLists = new CopyOnWriteArrayList<FilterListParser.FilterList>();
    /**
     * Network rules that carry a domain option, stored under each non-negated domain in that
     * option, i.e. the domain of the page making the request.
     */
    private Map<String, RuleGroup> pageDomainRuleSets = new HashMap<String, RuleGroup>();
    /**
     * Domain-anchored network rules with a non-negated matcher, keyed by the rule's own domain,
     * i.e. the host being requested.
     */
    private Map<String, RuleGroup> urlDomainRuleSets = new HashMap<String, RuleGroup>();
    /**
     * Network rules that fit neither domain map, plus domain-option rules that list at least one
     * negated domain.
     */
    private RuleGroup basicRules = new RuleGroup("~");
    /**
     * Element-hiding rules stored under each non-negated domain in their domain list.
     */
    private Map<String, DomainNode> hidingRuleSets = new HashMap<String, DomainNode>();
    /**
     * Element-hiding rules whose domain list contains at least one negated entry.
     */
    private DomainNode globalHidingRules = new DomainNode("~");
    /**
     * Per-host DomainRules built on demand by getHidingRules from hidingRuleSets. It is cleared
     * whenever rules are added, removed or forbidden, and is synchronized on itself.
     */
    private Map<String, DomainRules> domainRuleCache = new HashMap<String, DomainRules>();
    /**
     * 用于记录用户元素隐藏时临时选中的选择器，等用户提交之后保存为自定义规则
     */
    private Set<String> pendingSelectors = null;
    /**
     * True between scheduleHistorySave and the next saveHistory, so a burst of hits produces a
     * single preference write.
     */
    private boolean historyDirty = false;
    /**
     * 延迟保存拦截历史
     */
    private Timer saveTimer = new Timer();
    /**
     * Remote sources followed by custom sources, rebuilt by loadConfigs. max_hidding_rules comes
     * only from the remote config.
     */
    private AdBlockConfig mergedConfig = null;
    private AdBlockConfig remoteConfig = null;
    private AdBlockConfig customConfig = null;

    public AdBlockManager() {
        init();
    }

    /**
     * 规则类型的显示文本
     */
    public static String typeLabel(FilterListParser.Rule rule) {
        int resId = 0;

        if (rule.kind == 1) {
            NetworkRule r = (NetworkRule) rule;
            resId = !r.isException ? R.string.sz : R.string.t0;

        } else if (rule.kind == 2) {
            ElementHideRule r = (ElementHideRule) rule;

            if (!r.isException) {
                resId = R.string.sx;
            } else {
                resId = R.string.sy;
            }
        } else {
            return "";
        }

        return ResourceUtils.getString2(resId);
    }

    private static class InstanceHolder {
        public static final AdBlockManager INSTANCE = new AdBlockManager();
    }

    public static AdBlockManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Distributes one list's rules over the index maps. It holds both the manager lock and the
     * list lock, so it cannot interleave with addCustomRules or removeCustomRules editing that
     * list. The whole list is walked, so every rule in it is added to the groups on each call.
     */
    private synchronized void indexFilterList(final FilterListParser.FilterList filterList, boolean useHiddingRule) {
        if (filterList == null)
            return;

        synchronized (filterList) {
            for (FilterListParser.Rule r : filterList.getRules()) {
                if (r == null)
                    continue;

                // A rule the user has forbidden keeps its place in the index but has disabled set
                // here, so the forbidden state is applied each time the rules are re-indexed.
                Map<String, AdblockAttachInfo> attachInfoMap = getAttachInfo();
                if (attachInfoMap != null) {
                    AdblockAttachInfo info = attachInfoMap.get(r.normalizedText);
                    if (info != null && info.forbidden) {
                        r.disabled = true;
                    }
                }

                // 0: 无效规则
                if (r.kind == 0) {
                    continue;
                }
                // 2: 元素隐藏规则
                if (r.kind == 2) {
                    // Sources configured without hiding rules skip all kind-2 rules. The custom
                    // and common lists always pass true.
                    if (!useHiddingRule) {
                        continue;
                    }

                    ElementHideRule rule = (ElementHideRule) r;

                    // An element-hiding rule with no domain list is not placed in any index here.
                    if (rule.domains != null && rule.domains.length > 0) {
                        boolean gotException = false;

                        for (DomainSpec spec : rule.domains) {
                            if (!spec.negated) {
                                DomainNode node = hidingRuleSets.get(spec.domain);

                                if (node == null) {
                                    node = new DomainNode(spec.domain);
                                    hidingRuleSets.put(spec.domain, node);
                                }

                                node.addRule(rule);
                            } else {
                                gotException = true;
                            }
                        }

                        // Example: domains "a.com,~b.a.com" put the rule under
                        // hidingRuleSets["a.com"] and also into globalHidingRules.
                        if (gotException) {
                            globalHidingRules.addRule(rule);
                        }
                    }

                    continue;
                }

                // 1: 网络请求规则
                if (r.kind == 1) {
                    RuleGroup ruleGroup = basicRules;
                    NetworkRule rule = (NetworkRule) r;

                    // With a domain option, the rule is filed under every non-negated page domain.
                    // For example, $domain=a.com|~b.a.com lands in pageDomainRuleSets["a.com"].
                    if (rule.domainOption != null && rule.domainOption.domains != null
                            && rule.domainOption.domains.length > 0) {
                        boolean gotException = false;

                        for (DomainSpec spec : rule.domainOption.domains) {
                            if (spec.negated) {
                                gotException = true;
                                continue;
                            }

                            RuleGroup tmp = pageDomainRuleSets.get(spec.domain);

                            if (tmp == null) {
                                tmp = new RuleGroup(spec.domain);
                                pageDomainRuleSets.put(spec.domain, tmp);
                            }

                            tmp.addRule(rule);
                        }

                        // A rule with only positive domains is fully covered by the page-domain
                        // groups. A negated domain also sends it on to basicRules below.
                        if (!gotException)
                            continue;
                    } else if (rule.isDomainAnchor && rule.domain != null && rule.domainMatcher != null) {
                        if (!rule.domainMatcher.negated) {
                            ruleGroup = urlDomainRuleSets.get(rule.domain);

                            if (ruleGroup == null) {
                                ruleGroup = new RuleGroup(rule.domain);
                                urlDomainRuleSets.put(rule.domain, ruleGroup);
                            }
                        }
                    }

                    ruleGroup.addRule(rule);
                }
            }
        }
    }

    /**
     * The config is persisted before notifyConfigChanged because the background reload rereads
     * KEY_CUSTOM_ADBLOCK_CONFIG. Listeners get the change event after the reload and again one
     * second later on the UI thread.
     */
    private void saveCustomConfig(AdBlockConfig config) {
        String text = JsonUtils.toJson(config);
        if (StringUtils.isEmpty(text))
            return;

        PreferenceStore.putString("KEY_CUSTOM_ADBLOCK_CONFIG", text);

        notifyConfigChanged();
        AppContext.postToUiDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().publish("EVENT_AD_BLOCK_CONFIG_CHANGE");
            }
        }, 1000);
    }

    /**
     * Preference key for a source's on/off state, built from the uppercase MD5 of the source
     * string, so any URL yields a fixed-shape key.
     */
    private String enabledKey(String source) {
        return String.format("KEY_ENABLED_FILTER_%s", Md5Utils.md5UpperCase(source));
    }

    /**
     * Builds the merged source list with remote sources first and custom ones after, each custom
     * source marked isCustomImport. All three config fields are assigned together at the end.
     */
    private void loadConfigs() {
        AdBlockConfig sourceConfig = I18nUtils.getObject("root/week_update/ad_block_config", AdBlockConfig.class);

        AdBlockConfig customConfig = null;
        String customConfigJson = PreferenceStore.getString("KEY_CUSTOM_ADBLOCK_CONFIG", null);
        if (!StringUtils.isEmpty(customConfigJson)) {
            customConfig = JsonUtils.fromJson(customConfigJson, AdBlockConfig.class);
        }

        AdBlockConfig mergedConfig = new AdBlockConfig();
        List<AdBlockPlusSource> sources = new ArrayList<AdBlockPlusSource>();
        if (sourceConfig != null && sourceConfig.sources_v2 != null) {
            sources.addAll(sourceConfig.sources_v2);
            mergedConfig.max_hidding_rules = sourceConfig.max_hidding_rules;
        }

        if (customConfig != null && customConfig.sources_v2 != null) {
            for (AdBlockPlusSource s : customConfig.sources_v2) {
                s.isCustomImport = true;
            }

            sources.addAll(customConfig.sources_v2);
        }
        mergedConfig.sources_v2 = sources;

        remoteConfig = sourceConfig;
        this.customConfig = customConfig;
        this.mergedConfig = mergedConfig;
    }

    /**
     * Parses and indexes in a fixed order: the custom list, the common rules text, then every
     * enabled subscribed source. It returns at once if loading has already completed since the
     * last reload. The whole pass runs under loadMonitor, so it serialises with reload.
     */
    private void loadFilterLists() {
        // try to avoid duplicate circle
        synchronized (loadMonitor) {
            if (loadLock)
                return;

            // An empty default means a fresh install still produces a custom FilterList that
            // addCustomRules can append to. That works only if parseText returns a list for empty
            // text.
            String customText = PreferenceStore.getString("filter://custom", "");
            if (customText != null) {
                FilterListParser.FilterList customFilter = filterEngine.parseText(customText);

                if (customFilter != null) {
                    customFilter.source = "filter://custom";
                    customFilter.title = ResourceUtils.getString2(R.string.j_);
                    // Being in filterLists is what lets findCustomFilter, addCustomRules and
                    // saveCustomRules find this list by its source.
                    filterLists.add(customFilter);
                    customFilter.enabled = true;

                    if (customFilter.enabled)
                        indexFilterList(customFilter, true);
                }
            }

            if (remoteConfig != null && remoteConfig.common_rules != null) {
                // The common rules are indexed but never added to filterLists, so they are not
                // visible to findCustomFilter or checkAutoUpdate.
                FilterListParser.FilterList filter = filterEngine.parseText(remoteConfig.common_rules);

                if (filter != null) {
                    filter.source = "filter://common";
                    filter.title = "common_rules";
                    filter.enabled = true;

                    if (filter.enabled)
                        indexFilterList(filter, true);
                }
            }

            if (mergedConfig != null && mergedConfig.sources_v2 != null) {
                for (AdBlockPlusSource s : mergedConfig.sources_v2) {
                    final String source = s.oriUrl;

                    if (TextUtils.isEmpty(source))
                        continue;

                    final String url = s.getUrl();
                    if (TextUtils.isEmpty(url))
                        continue;

                    final boolean isZip = s.isZipFile();
                    final boolean enabled = isFilterEnabled(source);

                    // The custom source is skipped here because it was already handled from
                    // preferences above.
                    if (!enabled || TextUtils.equals(source, "filter://custom"))
                        continue;

                    if (!BrowserSettings.adBlockOpen.getValue())
                        continue;

                    File file = getFilterFile(source);
                    // A cached file is used as-is. resolveFilterFile with forceUpdate false
                    // returns the existing file without downloading.
                    if (file.exists()) {
                        file = resolveFilterFile(source, url, false, isZip);
                        if (file != null) {
                            FilterList fl = filterEngine.parseFile(file);

                            if (fl != null) {
                                fl.source = source;
                                fl.sourceConfig = s;
                                filterLists.add(fl);
                                fl.enabled = enabled;

                                if (fl.enabled)
                                    indexFilterList(fl, s.hiddingRules);
                            }
                        }
                    } else {
                        // The first download runs in the background. On success,
                        // notifyConfigChanged triggers a reload, and on that pass the file exists
                        // and gets indexed.
                        TaskScheduler.submit(new Task() {
                            @Override
                            public Object compute() {
                                File file = resolveFilterFile(source, url, false, isZip);
                                if (file != null && file.exists())
                                    notifyConfigChanged();

                                return null;
                            }
                        });
                    }
                }
            }

            System.out.println("basicRuleList:" + basicRules.blockRules.getFilters());
            System.out.println("basicExceptionRuleList:" + basicRules.exceptionRules.getFilters());
            System.out.println("pageDomainRuleSetMap:" + pageDomainRuleSets.size());
            System.out.println("urlDomainRuleSetMap:" + urlDomainRuleSets.size());

            // Marks the indexes ready for matchUrl and getHidingRules and blocks a second load
            // until reload resets the flag.
            loadLock = true;
        }
    }

    private void saveWhiteList() {
        String json = JsonUtils.toJson(getWhiteList());
        if (json != null) {
            PreferenceStore.putString("KEY_AD_WHITE_LIST", json);
        }
    }

    /**
     * Everything is reset under loadMonitor. basicRules and globalHidingRules are replaced with
     * fresh objects, not cleared. loadFilterLists takes the monitor again afterwards, so a match
     * running in between can see empty indexes while loadLock is false.
     */
    public void reload() {
        synchronized (loadMonitor) {
            loadLock = false;

            loadConfigs();

            filterLists.clear();
            pageDomainRuleSets.clear();
            urlDomainRuleSets.clear();
            basicRules = new RuleGroup("~");
            hidingRuleSets.clear();
            globalHidingRules = new DomainNode("~");

            synchronized (domainRuleCache) {
                domainRuleCache.clear();
            }
        }

        loadFilterLists();
    }

    /**
     * Converts a one-off JSON file of host/selector marks into custom element-hiding rules, then
     * deletes the file. For example, host "example.com" with selector ".ad" becomes
     * "example.com##.ad". Any exception is swallowed and skips the delete.
     */
    private void loadAdMarks() {
        File specCfg = new File(StoragePaths.admarksPath);
        if (specCfg.exists() && !specCfg.isDirectory()) {
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new FileReader(specCfg));
                AdMarkItem[] items = JsonUtils.fromJsonReader(reader, AdMarkItem[].class);

                if (items != null) {
                    List<String> adList = new ArrayList<String>();

                    for (AdMarkItem item : items) {
                        if (item.selectors != null && item.selectors.length > 0) {
                            for (String selector : item.selectors) {
                                adList.add(item.host + "##" + selector);
                            }
                        }
                    }

                    addCustomRules(adList);
                }

                FileUtils.deleteFile(specCfg);
            } catch (Throwable ignored) {

            } finally {
                FileUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Refreshes subscribed http(s) lists whose cached file has expired. For example, a file
     * modified at time T with an expiry of E ms is checked only once the current time passes T+E.
     * A lastModified of 0 means no cached file, and that list is skipped. Downloaded files are not
     * reparsed here; they take effect on the next reload.
     */
    private void checkAutoUpdate() {
        try {
            if (filterLists == null) {
                return;
            }

            if (!BrowserSettings.autoUpdateAdblockRules.getValue(false))
                return;

            if (updating)
                return;

            updating = true;

            List<FilterList> filters = new ArrayList<>();
            filters.addAll(filterLists);

            for (FilterList filter : filters) {
                if (StringUtils.isEmpty(filter.source)
                        || !filter.source.startsWith("http")
                        || !AdBlockManager.getInstance().isFilterEnabled(filter.source)) {
                    continue;
                }

                long lastModified = getFilterLastModified(filter.source);
                if (lastModified == 0)
                    continue;

                long expireTime = lastModified + filter.getExpiryMillis();
                if (expireTime > System.currentTimeMillis()) {
                    continue;
                }

                int code = checkUpdate(filter.source, filter);
                if (code == 0) {
                    ToastUtils.debugLog("Adblock更新成功");
                }
            }

            ToastUtils.debugLog("Adblock更新检查完成");
        } catch (Throwable e) {
        }
    }

    /**
     * 检查过滤列表的更新
     *
     * @param oriUrl 过滤列表地址
     * @param filter 当前的过滤列表
     * @return 0:表示有更新过滤列表成功. 1:表示更新过滤列表失败. 2:表示过滤列表无更新
     */
    public int checkUpdate(String oriUrl, FilterList filter) {
        if (filter == null)
            return 1;

        if (StringUtils.isEmpty(oriUrl))
            return 1;

        final boolean enabled = getInstance().isFilterEnabled(filter.source);
        if (!enabled)
            return 1;

        FilterList newFilter = filterEngine.parseUrl(oriUrl);
        if (newFilter == null) {
            return 1;
        }

        if (TextUtils.equals(newFilter.version, filter.version)) {
            return 2;
        } else {
            // try to download the file
            File file = getInstance().resolveFilterFile(oriUrl, oriUrl, true, false);
            if (file != null)
                return 0;
        }

        return 1;
    }

    /**
     * Returns the exception rule if one matches, otherwise the block rule, or null. Callers must
     * look at isException to tell an allowed request from a blocked one. All exception lookups
     * come before any block lookup, so a matching exception always wins.
     */
    public FilterListParser.NetworkRule matchUrl(final String url, String domain, final int _ruleContentTypes,
                                                 final String pageDomain, String noUsed) {
        if (!BrowserSettings.adBlockOpen.getValue())
            return null;

        if (!loadLock) {
            return null;
        }

        if (pageDomain == null || url == null || domain == null) {
            return null;
        }

        LogUtils.debug(TAG, "url:%s type:%d domain:%s", url, _ruleContentTypes, pageDomain);

        String lowerUrl = url.toLowerCase();

        // 取请求地址中域名之后的部分
        String urlPath = null;
        for (String protocol : NetworkRule.PROTOCOLS) {
            if (lowerUrl.startsWith(protocol)) {
                urlPath = lowerUrl.substring(lowerUrl.indexOf(domain) + domain.length());
                break;
            }
        }

        // Elapsed milliseconds after each stage, logged below. Slots for stages that did not run
        // stay 0.
        long[] times = new long[6];
        long t0 = System.currentTimeMillis();
        final RuleLookup first = new RuleLookup(domain, urlDomainRuleSets);
        final RuleLookup second = new RuleLookup(pageDomain, pageDomainRuleSets);

        final FilterText urlContext = new FilterText(lowerUrl);
        final FilterText urlPathContext = new FilterText(urlPath);

        final String[] k = pageDomain.split("\\.");
        String secondLevelDomain = k.length >= 2 ? k[k.length - 2] + "." + k[k.length - 1] : " ";

        times[0] = System.currentTimeMillis() - t0;

        // 依次按页面域名、请求域名、基础规则匹配
        NetworkRule matchedTmp = second.matchException(urlContext, url, urlPathContext, domain, pageDomain,
                secondLevelDomain, _ruleContentTypes);
        times[1] = System.currentTimeMillis() - t0;
        if (matchedTmp == null) {
            matchedTmp = first.matchException(urlContext, url, urlPathContext, domain, pageDomain,
                    secondLevelDomain, _ruleContentTypes);
            times[2] = System.currentTimeMillis() - t0;
        }

        NetworkRule matchedException = matchedTmp == null
                ? basicRules.findException(urlContext, url, urlPathContext, domain, pageDomain,
                secondLevelDomain, _ruleContentTypes)
                : matchedTmp;
        times[3] = System.currentTimeMillis() - t0;

        NetworkRule matchedBlock;
        // Block rules are searched in the same order, and only when no exception matched.
        if (matchedException == null) {
            matchedBlock = second.matchBlock(urlContext, url, urlPathContext, domain, pageDomain,
                    secondLevelDomain, _ruleContentTypes);
            times[4] = System.currentTimeMillis() - t0;

            if (matchedBlock == null) {
                matchedBlock = first.matchBlock(urlContext, url, urlPathContext, domain, pageDomain,
                        secondLevelDomain, _ruleContentTypes);
                times[5] = System.currentTimeMillis() - t0;
            }

            if (matchedBlock == null) {
                matchedBlock = basicRules.findBlock(urlContext, url, urlPathContext, domain, pageDomain,
                        secondLevelDomain, _ruleContentTypes);
            }
        } else {
            matchedBlock = null;
        }

        long t2 = System.currentTimeMillis();
        long elapsed = t2 - t0;
        LogUtils.debug(TAG, (matchedException != null) + "  " + (matchedBlock != null) + "  " + elapsed + "ms");
        LogUtils.info(TAG, "times : %d %d %d %d %d %d %d %s", times[0], times[1], times[2], times[3], times[4], times[5], elapsed, url);

        NetworkRule matched = matchedBlock;
        if (matchedException != null) {
            matched = matchedException;
        }

        // The hit is counted and a save scheduled before the forbidden check, so a forbidden rule
        // still gains a count but is reported as no match.
        if (matched != null) {
            synchronized (hitCounts) {
                Integer count = hitCounts.get(matched.normalizedText);
                Integer newCount = (count == null ? 0 : count) + 1;
                hitCounts.put(matched.normalizedText, newCount);
            }

            scheduleHistorySave();

            // 已被用户禁用的规则不生效
            if (attachInfoMap != null) {
                AdblockAttachInfo info = attachInfoMap.get(matched.normalizedText);
                if (info != null && info.forbidden) {
                    return null;
                }
            }
        }

        return matched;
    }

    public AdBlockRecorder getWebViewStats() {
        // Statistics recorder from the current WebView host, or null when no host has been set.
        return webViewHost != null ? webViewHost.getAdLogger2() : null;
    }

    /**
     * A file: URL maps to its local file. Any other URL maps to cache/filters/ plus the MD5 hex of
     * the URL, so the same source always resolves to the same path for download, parse and age
     * checks.
     */
    public File getFilterFile(String url) {
        if (UrlUtils.isFileUrl(url)) {
            return UrlUtils.toFile(url);
        } else {
            return new File(StorageUtils.getCacheDir(), "filters" + File.separator + Md5Utils.md5Hex(url));
        }
    }

    /**
     * The cache path comes from oriUrl, while the download uses url, so a source can be fetched
     * from a different address than its key. Zip sources are unpacked into the path. A non-zip
     * file: source is never downloaded, so it returns null when the file is missing or an update
     * is forced.
     */
    public File resolveFilterFile(String oriUrl, String url, boolean forceUpdate, boolean isZip) {
        File file = getFilterFile(oriUrl);

        if (forceUpdate || !file.exists()) {
            boolean result = false;
            if (isZip) {
                result = FileUtils.downloadAndUnzip(url, file);
            } else {
                if (UrlUtils.isFileUrl(oriUrl))
                    return null;
                else
                    result = FileUtils.downloadFile(url, file);
            }

            return result ? file : null;
        } else {
            return file;
        }
    }

    /**
     * Sets the flag on the live rule object, clears the per-host hiding cache, and persists the
     * state with a timestamp. The next indexing reapplies it from the attach info.
     */
    public void setForbidden(Rule rule, boolean forbidden) {
        if (rule == null)
            return;

        rule.disabled = forbidden;

        clearPageCache(null);

        Map<String, AdblockAttachInfo> info = getAttachInfo();

        AdblockAttachInfo ai = info.get(rule.normalizedText);
        if (ai == null) {
            ai = new AdblockAttachInfo();
            info.put(rule.normalizedText, ai);
        }

        ai.forbidden = forbidden;
        ai.updateTime = System.currentTimeMillis();

        saveAttachInfo(info);
    }

    public void setWebViewHost(WebViewController webView) {
        webViewHost = webView;
    }

    /**
     * Selectors are stored as element-hiding rule text "host##selector". The set removes
     * duplicates until saveSelectors or clearPendingSelectors empties it.
     */
    public void addPendingSelector(String url, String selector) {
        if (url == null || TextUtils.isEmpty(selector))
            return;

        String host = UrlUtils.getHost(url);
        if (host == null)
            return;

        if (pendingSelectors == null) {
            pendingSelectors = new HashSet<String>();
        }

        pendingSelectors.add(host + "##" + selector);
    }

    /**
     * 记录选择器匹配到的规则
     */
    public void recordHit(String url, String text, int count) {
        String host = UrlUtils.getHost(url);
        if (TextUtils.isEmpty(host))
            return;

        AdBlockRecorder recorder = getWebViewStats();
        DomainRules rules = domainRuleCache.get(host);

        if (rules == null)
            return;

        List<ElementHideRule> ruleList = rules.getFilters();
        if (ruleList == null)
            return;

        for (ElementHideRule rule : ruleList) {
            if (TextUtils.equals(rule.text, text) && count > 0) {
                synchronized (hitCounts) {
                    Integer hitCount = hitCounts.get(rule.normalizedText);
                    if (hitCount == null)
                        hitCount = 0;

                    hitCount++;

                    hitCounts.put(rule.normalizedText, hitCount);
                }
                if (recorder != null)
                    recorder.addRule(rule);

                scheduleHistorySave();
            }
        }
    }

    /**
     * Reads the custom config straight from preferences, not from the customConfig field, and
     * appends the new source. The source is switched on before saving, and saving triggers a
     * reload that downloads and indexes it.
     */
    public void addSubscription(String oriUrl, String title, String version) {
        if (StringUtils.isEmpty(oriUrl)) {
            return;
        }
        ToastUtils.showShortResToast(R.string.o6);

        if (StringUtils.isEmpty(title)) {
            title = UrlUtils.getFileName(oriUrl);
        }

        AdBlockConfig adblockConfig = null;
        String customConfigJson = PreferenceStore.getString("KEY_CUSTOM_ADBLOCK_CONFIG", null);
        if (!StringUtils.isEmpty(customConfigJson)) {
            adblockConfig = JsonUtils.fromJson(customConfigJson, AdBlockConfig.class);
        }

        if (adblockConfig == null)
            adblockConfig = new AdBlockConfig();

        List<AdBlockConfig.AdBlockPlusSource> sources = new ArrayList<>();
        if (adblockConfig != null && adblockConfig.sources_v2 != null) {
            sources.addAll(adblockConfig.sources_v2);
        }

        AdBlockPlusSource ads = new AdBlockPlusSource();
        ads.oriUrl = oriUrl;
        ads.title = title;
        ads.isCustomImport = true;
        ads.version = version;

        sources.add(ads);
        adblockConfig.sources_v2 = sources;
        PreferenceStore.putBoolean(enabledKey(oriUrl), true);
        saveCustomConfig(adblockConfig);
    }

    /**
     * Does nothing unless the custom list is already loaded. Blank lines and texts equal to an
     * existing rule's rawText are skipped. The rest are prepended as a block in input order, each
     * with an attach-info entry marked as the user's own rule. The list is then re-indexed and
     * both the rule text and the attach info are saved.
     */
    public void addCustomRules(List<String> rules) {
        if (rules == null)
            return;

        FilterListParser.FilterList list = findCustomFilter("filter://custom");
        if (list == null)
            return;

        List<Rule> newRules = new ArrayList<>();
        Map<String, AdblockAttachInfo> attachInfoMap = getAttachInfo();
        synchronized (list) {
            outer:
            for (String text : rules) {
                if (TextUtils.isEmpty(text.trim())) {
                    continue;
                }

                for (Rule rule : list.getRules()) {
                    if (TextUtils.equals(text, rule.rawText)) {
                        continue outer;
                    }
                }

                Rule rule = RuleFactory.create(text);
                newRules.add(rule);

                AdblockAttachInfo attachInfo = new AdblockAttachInfo();
                attachInfo.addtime = System.currentTimeMillis();
                attachInfo.myRule = true;

                attachInfoMap.put(rule.normalizedText, attachInfo);
            }

            list.getRules().addAll(0, newRules);
        }

        indexFilterList(list, true);
        saveCustomRules();
        saveAttachInfo(attachInfoMap);
    }

    /**
     * A null argument is stored as an empty map. The argument also becomes the cached map, so
     * later getAttachInfo calls return this same object.
     */
    public void saveAttachInfo(Map<String, AdblockAttachInfo> attachInfoMap) {
        if (attachInfoMap == null)
            attachInfoMap = new HashMap<>();

        PreferenceStore.putObject("KEY_AD_BLOCK_ATTACHINFO_LIST", attachInfoMap);
        this.attachInfoMap = attachInfoMap;
    }

    /**
     * Enabling is refused when the number of enabled merged sources is already at max_rules; the
     * limit is 3 only when there is no merged config. For example, with max_rules 3 and three
     * sources on, switching on a fourth shows an error and returns false. Disabling is always
     * allowed. The rule indexes do not change until the next reload.
     */
    public boolean setFilterEnabled(String oriUrl, boolean enabled) {
        if (oriUrl == null) {
            return false;
        }

        AdBlockConfig config = getMergedConfig();
        int maxRuleCount = 3;
        if (config != null) {
            maxRuleCount = config.max_rules;
        }

        int currentCount = countEnabledFilters();
        if (enabled && currentCount >= maxRuleCount) {
            final int temp = maxRuleCount;

            AppContext.postToUi(new Runnable() {
                @Override
                public void run() {
                    MessageDialog.showError(String.format(ResourceUtils.getString2(R.string.v4), String.valueOf(temp)));
                }
            });
            return false;
        }

        PreferenceStore.putBoolean(enabledKey(oriUrl), enabled);

        for (FilterList fl : filterLists) {
            if (TextUtils.equals(fl.source, oriUrl)) {
                fl.enabled = enabled;
            }
        }

        return true;
    }

    public int getBlockCount() {
        AdBlockRecorder recorder = getWebViewStats();

        return recorder != null ? recorder.getBlockedCount() : 0;
    }

    /**
     * The host argument is ignored; every host's cached hiding rules are dropped.
     */
    public void clearPageCache(String host /* unused */) {
        synchronized (domainRuleCache) {
            domainRuleCache.clear();
        }
    }

    /**
     * Turns the pending selectors into custom rules, then records one shared AdblockAttachInfo
     * (host, title, time) under the MD5 hex of each "host##selector" string. The pending set is
     * cleared only when the page URL has a host.
     */
    public void saveSelectors(String pageUrl, String pageTitle) {
        if (pendingSelectors == null)
            return;

        if (pageUrl == null)
            return;

        String host = UrlUtils.getHost(pageUrl);
        if (host == null)
            return;

        List<String> selectorList = new ArrayList<String>();
        selectorList.addAll(pendingSelectors);

        addCustomRules(selectorList);
        clearPageCache(host);

        AdblockAttachInfo info = new AdblockAttachInfo();
        info.myRule = true;
        info.host = host;
        info.pageTitle = pageTitle;
        info.addtime = System.currentTimeMillis();

        Map<String, AdblockAttachInfo> attachInfoMap = getAttachInfo();
        for (String selector : pendingSelectors) {
            String key = Md5Utils.md5Hex(selector);
            if (TextUtils.isEmpty(key))
                continue;
            else
                attachInfoMap.put(key, info);
        }

        saveAttachInfo(attachInfoMap);

        pendingSelectors = null;
    }

    /**
     * Marks each rule disabled even if it is not in the custom list. Matching rules are removed
     * from the list and from the attach info. Rule objects already in the index groups stay there
     * until reload; the disabled flag is set on those same objects.
     */
    public void removeCustomRules(List<Rule> rules) {
        if (rules == null)
            return;

        FilterListParser.FilterList list = findCustomFilter("filter://custom");
        if (list == null)
            return;

        boolean needUpdateRules = false;
        Map<String, AdblockAttachInfo> attachInfoMap = getAttachInfo();
        synchronized (list) {
            for (Rule rule : rules) {
                rule.disabled = true;

                if (list.getRules().remove(rule)) {
                    needUpdateRules = true;
                }

                attachInfoMap.remove(rule.normalizedText);
            }
        }

        if (needUpdateRules) {
            saveCustomRules();
        }
        saveAttachInfo(attachInfoMap);

        clearPageCache(null);
    }

    /**
     * Returns the domain key of the DomainRules for the page host, building it from hidingRuleSets
     * on first use and caching it per host. Returns null before loading completes or for a
     * whitelisted host.
     */
    public String getHidingRules(String url) {
        if (!loadLock) {
            return null;
        }

        if (url == null)
            return null;

        String host = UrlUtils.getHost(url);
        if (host == null)
            return null;

        if (isWhitelisted(host)) {
            return null;
        }

        synchronized (domainRuleCache) {
            DomainRules rules = domainRuleCache.get(host);
            if (rules != null) {
                return rules.getDomainKey();
            }

            rules = new DomainRules(host, hidingRuleSets);
            domainRuleCache.put(host, rules);
            return rules.getDomainKey();
        }
    }

    /**
     * For a source already in the merged config it only shows a message. Otherwise it fetches and
     * parses the list in the background and shows its URL, title, version, expiry and
     * last-modified in a dialog. One button dismisses it; the other subscribes, preferring the
     * given title over the list's own.
     */
    public void showFilterInfo(final String oriUrl, final String title) {
        if (StringUtils.isEmpty(oriUrl))
            return;

        AdBlockConfig.AdBlockPlusSource ads = AdBlockManager.getInstance().findSourceByUrl(oriUrl);
        if (ads != null) {
            final Activity activity = AppContext.getCurrentActivity();
            if (activity == null) {
                return;
            }
            MessageDialog.showMessage(activity, ResourceUtils.getString2(R.string.sw));
            return;
        }

        ToastUtils.showShortResToast(R.string.ol);
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                return filterEngine.parseUrl(oriUrl);
            }

            @Override
            public void onResult(Object result) {
                super.onResult(result);

                if (result == null) {
                    ToastUtils.showShortToast(ResourceUtils.getString2(R.string.om));
                    return;
                }

                final FilterListParser.FilterList filterList = (FilterListParser.FilterList) result;
                final Activity activity = AppContext.getCurrentActivity();
                if (activity == null) {
                    return;
                }

                final ItemGroup group = new ItemGroup(activity);
                group.setTitle(R.string.o2);
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(oriUrl)) {
                    sb.append(oriUrl + "\r\n");
                }

                if (!TextUtils.isEmpty(filterList.title)) {
                    sb.append("\r\n" + ResourceUtils.getString2(R.string.ky) + "\t" + filterList.title);
                }

                if (!TextUtils.isEmpty(filterList.version)) {
                    sb.append("\r\n" + ResourceUtils.getString2(R.string.l0) + "\t" + filterList.version);
                }

                if (!TextUtils.isEmpty(filterList.expires)) {
                    sb.append("\r\n" + ResourceUtils.getString2(R.string.kl) + "\t" + filterList.expires);
                }

                if (!TextUtils.isEmpty(filterList.lastModified)) {
                    sb.append("\r\n" + ResourceUtils.getString2(R.string.kn) + "\t"
                            + filterList.lastModified);
                }

                sb.append("\r\n");
                group.addItem(new TextItem(sb.toString()));
                group.addItem(new SideTextButtonItem(ResourceUtils.getString2(R.string.in),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                group.dismiss();
                            }
                        }, ResourceUtils.getString2(R.string.q6), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AdBlockManager.getInstance().addSubscription(oriUrl,
                                StringUtils.isEmpty(title) ? filterList.title : title, filterList.version);
                        group.dismiss();
                    }
                }));

                group.show();
            }
        });
    }

    /**
     * Returns the first loaded list whose source equals the argument exactly, or null before the
     * lists are loaded.
     */
    public FilterList findCustomFilter(String oriUrl) {
        if (filterLists == null) {
            return null;
        }

        for (FilterList f : filterLists) {
            if (TextUtils.equals(f.source, oriUrl)) {
                return f;
            }
        }

        return null;
    }

    /**
     * Loads the configs first because loadAdMarks and the background load depend on them. History,
     * whitelist and ad marks load on the calling thread. Filter parsing runs in the background,
     * and the auto-update check starts 30 seconds after it finishes.
     */
    public void init() {
        loadConfigs();

        loadHistory();
        getWhiteList();

        loadAdMarks();

        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                loadFilterLists();

                AppContext.postToUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The settings are read on the UI thread. Auto-update needs the
                            // setting on, and by default only runs on Wi-Fi; any exception reading
                            // them cancels the check.
                            if (!BrowserSettings.autoUpdateAdblockRules.getValue(false)) {
                                ToastUtils.debugLog("未开启自动更新Adblock");
                                return;
                            }

                            if (BrowserSettings.autoUpdateAdblockRulesOnlyWifi.getValue(true)
                                    && !NetworkUtils.isWifi(AppContext.getContext())) {
                                ToastUtils.debugLog("当前不是wifi网络，不自动更新 Adblock");

                                return;
                            }
                        } catch (Throwable e) {
                            return;
                        }

                        TaskScheduler.submit(new Task() {
                            @Override
                            public Object compute() {
                                checkAutoUpdate();
                                return null;
                            }
                        });
                    }
                }, 30 * 1000);


                return null;
            }
        });
    }

    /**
     * Exact duplicates are ignored. New hosts go to the front of the list, which is then
     * persisted.
     */
    public void addWhiteListDomain(String host) {
        if (host == null)
            return;

        List<String> list = getWhiteList();

        if (list.contains(host))
            return;

        list.add(0, host);

        saveWhiteList();
    }

    public void clearPendingSelectors() {
        pendingSelectors = null;
    }

    public void removeWhiteListDomain(String host) {
        if (host == null)
            return;

        List<String> list = getWhiteList();

        list.remove(host);

        saveWhiteList();
    }

    public boolean hasPendingSelectors() {
        return pendingSelectors != null && pendingSelectors.size() > 0;
    }

    /**
     * An entry matches the host itself or any subdomain. For example, "example.com" matches
     * "a.example.com" but not "badexample.com" because of the leading dot. The remote whitelist is
     * checked before the user list.
     */
    public boolean isWhitelisted(String host) {
        if (TextUtils.isEmpty(host))
            return false;

        if (remoteConfig != null && remoteConfig.website_domain_whitelist != null) {
            for (String item : remoteConfig.website_domain_whitelist) {
                if (host.equals(item) || host.endsWith("." + item))
                    return true;
            }
        }


        if (whiteList == null) {
            getWhiteList();
        }

        for (int i = whiteList.size() - 1; i >= 0; i--) {
            String item = whiteList.get(i);

            if (host.equals(item) || host.endsWith("." + item))
                return true;
        }

        return false;
    }

    /**
     * Takes a snapshot of the rule text under the list lock, one rule per CRLF-prefixed line, and
     * writes it to preferences later on the UI thread. loadFilterLists parses this text back into
     * the custom list.
     */
    public void saveCustomRules() {
        FilterListParser.FilterList list = findCustomFilter("filter://custom");
        if (list == null)
            return;

        final StringBuilder sb = new StringBuilder();
        synchronized (list) {
            for (Rule rule : list.getRules()) {
                sb.append("\r\n");
                sb.append(rule.rawText);
            }
        }

        AppContext.postToUi(new Runnable() {
            @Override
            public void run() {
                PreferenceStore.putString("filter://custom", sb.toString());
            }
        });
    }

    /**
     * The custom list is always on. Otherwise a stored preference wins; without one, the
     * default_open of the last remote source with the same URL is used, or false if none matches.
     */
    public boolean isFilterEnabled(String oriUrl) {
        if (TextUtils.equals(oriUrl, "filter://custom")) {
            return true;
        }

        boolean defaultOpen = false;

        AdBlockConfig config = AdBlockManager.getInstance().getRemoteConfig();
        if (config != null && config.sources_v2 != null) {
            for (AdBlockPlusSource s : config.sources_v2) {
                if (StringUtils.isSameUrl(s.oriUrl, oriUrl)) {
                    defaultOpen = s.default_open;
                }
            }
        }

        return PreferenceStore.getBoolean(enabledKey(oriUrl), defaultOpen);
    }

    /**
     * Sums every stored hit count; entries with null values are skipped.
     */
    public int getTotalHits() {
        int total = 0;

        for (String text : hitCounts.keySet()) {
            Integer count = hitCounts.get(text);

            if (count != null)
                total += count;
        }

        return total;
    }

    public AdBlockPlusSource findSourceByUrl(String oriUrl) {
        if (mergedConfig != null && mergedConfig.sources_v2 != null) {
            for (AdBlockPlusSource source : mergedConfig.sources_v2) {
                if (TextUtils.equals(source.oriUrl, oriUrl))
                    return source;
            }
        }

        return null;
    }

    /**
     * Returns 0 when the source has no cached file or the time cannot be read; checkAutoUpdate
     * treats 0 as nothing to check.
     */
    public long getFilterLastModified(String url) {
        if (url == null)
            return 0;

        File file = getFilterFile(url);
        if (file == null || !file.exists())
            return 0;

        try {
            return file.lastModified();
        } catch (Throwable ignored) {

        }

        return 0;
    }

    /**
     * Returns the live list, so callers that change it must call saveWhiteList for the change to
     * persist.
     */
    public List<String> getWhiteList() {
        if (whiteList == null) {
            whiteList = new ArrayList<String>();

            String text = PreferenceStore.getString("KEY_AD_WHITE_LIST", null);
            if (text != null) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> wl = JsonUtils.fromJsonType(text, type);

                if (wl != null) {
                    whiteList.addAll(wl);
                }
            }
        }

        return whiteList;
    }

    /**
     * The first hit schedules a single save 30 seconds later. Further hits while that save is
     * pending return immediately, because saveHistory resets the flag only after writing.
     */
    public void scheduleHistorySave() {
        if (historyDirty) {
            return;
        }

        historyDirty = true;

        saveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!historyDirty)
                    return;

                saveHistory();
            }
        }, 30 * 1000);
    }

    /**
     * Serialises the counts under the map lock and clears historyDirty so the next hit schedules a
     * new save.
     */
    public void saveHistory() {
        synchronized (hitCounts) {
            if (hitCounts == null && hitCounts.size() < 0) {
                return;
            }

            String json = JsonUtils.toJson(hitCounts);

            if (json != null && json.length() > 0) {
                PreferenceStore.putString("KEY_AD_BLOCK_HISTORY", json);
            }

            historyDirty = false;
        }
    }

    /**
     * The in-memory counts are replaced only when the stored JSON parses, so unreadable data
     * leaves them untouched.
     */
    public void loadHistory() {
        synchronized (hitCounts) {

            String json = PreferenceStore.getString("KEY_AD_BLOCK_HISTORY", null);

            if (json == null) {
                return;
            }

            Type type = new TypeToken<Map<String, Integer>>() {
            }.getType();
            Map<String, Integer> map = JsonUtils.fromJsonType(json, type);

            if (map != null) {
                hitCounts.clear();
                hitCounts.putAll(map);
            }
        }
    }

    /**
     * Counts merged sources, both remote and custom-imported, whose enabled state is currently on;
     * setFilterEnabled checks this total against max_rules.
     */
    public int countEnabledFilters() {
        int count = 0;

        AdBlockConfig config = getMergedConfig();
        if (config != null && config.sources_v2 != null) {
            for (AdBlockPlusSource s : config.sources_v2) {
                boolean enabled = isFilterEnabled(s.oriUrl);
                if (enabled) {
                    count++;
                }
            }
        }

        return count;
    }

    public AdBlockConfig getMergedConfig() {
        return mergedConfig;
    }

    public AdBlockConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Rebuilds all indexes in the background. The change event is published only after the reload
     * has finished.
     */
    public void notifyConfigChanged() {
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                AdBlockManager.getInstance().reload();
                return null;
            }

            @Override
            public void onResult(Object result) {
                super.onResult(result);

                EventBus.getInstance().publish("EVENT_AD_BLOCK_CONFIG_CHANGE");
            }
        });
    }

    /**
     * Reads the map from preferences on first use and falls back to an empty map, so callers
     * always get a non-null map they can modify.
     */
    public Map<String, AdblockAttachInfo> getAttachInfo() {
        if (attachInfoMap == null) {
            attachInfoMap = PreferenceStore.getObject("KEY_AD_BLOCK_ATTACHINFO_LIST",
                    new TypeToken<Map<String, AdblockAttachInfo>>() {
                    }.getType());
            if (attachInfoMap == null) {
                attachInfoMap = new HashMap<String, AdblockAttachInfo>();
            }
        }

        return attachInfoMap;
    }
}
