/*
 * Records what the ad blocker did on one page: shouldBlockRequest works out a request type,
 * shortens very long URLs, asks AdBlockManager for a matching rule and files the outcome by
 * request URL in either the blocked map or the exception map. addRule separately collects
 * element-hide rules. setPageUrl should be called first, because the page domain it derives feeds
 * both the whitelist check and the matcher. Each newly recorded outcome publishes
 * "EVENT_AD_BLOCK_NEW_BLOCK". getBlockedCount totals all three collections, and clearAll empties
 * them.
 */
package com.z28j.adblock;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.z28j.adblock.FilterListParser.ElementHideRule;
import com.z28j.adblock.FilterListParser.NetworkRule;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.util.UrlUtils;
import com.z28j.setting.BrowserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdBlockRecorder {
    private String pageUrl, pageDomain;
    /**
     * Keyed by the unshortened url.toString(), so a repeated request keeps one entry holding the
     * latest matched rule.
     */
    private Map<String, NetworkRule> blockedRequests = new HashMap<String, NetworkRule>();
    private Map<String, NetworkRule> whitelistedRequests = new HashMap<String, NetworkRule>();
    private List<ElementHideRule> blockRules = new ArrayList<ElementHideRule>();

    /**
     * Counts exception matches and element-hide rules as well as blocked requests.
     */
    public int getBlockedCount() {
        return blockedRequests.size() + whitelistedRequests.size() + blockRules.size();
    }

    public void addRule(ElementHideRule rule) {
        // A rule already in the list, judged by its equals, is neither added again nor announced.
        if (blockRules.contains(rule)) {
            return;
        }
        blockRules.add(rule);
        EventBus.getInstance().publish("EVENT_AD_BLOCK_NEW_BLOCK");
    }

    public void setPageUrl(String url) {
        // The domain is only recomputed when the URL changes; until the first call both fields
        // stay null.
        if (!StringUtils.equals(pageUrl, url)) {
            pageUrl = url;
            pageDomain = UrlUtils.getDomain(pageUrl);
        }
    }

    public boolean shouldBlockRequest(Uri url, Map<String, String> headers) {
        if (url == null) {
            return false;
        }
        // Each early return leaves the request unrecorded and publishes no event.
        if (!BrowserSettings.adBlockOpen.getValue()) {
            return false;
        }
        if (AdBlockManager.getInstance().isWhitelisted(pageDomain)) {
            return false;
        }
        String fullUrl = url.toString();

        // request type passed to the matcher: 3 image, 4 stylesheet, 2 script, 0 other
        int type = 0;
        if (headers != null) {
            String accept = headers.get("Accept");
            if (accept != null) {
                if (accept.startsWith("image/")) {
                    type = 3;
                } else if (accept.startsWith("text/css")) {
                    type = 4;
                } else if (accept.startsWith("text/javascript") || accept.startsWith("application/javascript")) {
                    type = 2;
                }
            }
        }
        if (type == 0) {
            // Only reached when the Accept header gave no type; for example an extension of "PNG"
            // is lowercased to "png" and gives type 3.
            String extension = MimeTypeMap.getFileExtensionFromUrl(fullUrl);
            if (extension != null) {
                String lowerCase = extension.toLowerCase();
                if (lowerCase.equals("jpg") || lowerCase.equals("png") || lowerCase.equals("gif") || lowerCase.equals("jpeg")) {
                    type = 3;
                } else if (lowerCase.equals("css")) {
                    type = 4;
                } else if (lowerCase.equals("js")) {
                    type = 2;
                }
            }
        }

        Set<String> queryKeys;
        // A URL over 300 characters is rebuilt without any query parameter whose name exceeds 100
        // characters or whose value exceeds 150, then cut to 300 characters.
        if (fullUrl.length() > 300) {
            queryKeys = null;
            try {
                queryKeys = url.getQueryParameterNames();
            } catch (Throwable e) {
                // do nothing
            }
            // If the query names can't be read, the request is let through without matching or
            // recording.
            if (queryKeys == null) {
                return false;
            }
            Uri.Builder newUrl = url.buildUpon();
            // The query is rebuilt from the kept parameters, but the rebuilt string is only used
            // if something was dropped, so otherwise the original encoding is kept.
            newUrl.clearQuery();
            boolean needReplace = false;
            for (String key : queryKeys) {
                if (key.length() > 100) {
                    needReplace = true;
                    continue;
                }
                String value = url.getQueryParameter(key);
                if (value != null && value.length() > 150) {
                    needReplace = true;
                    continue;
                }
                newUrl.appendQueryParameter(key, value);
            }
            if (needReplace) {
                fullUrl = newUrl.build().toString();
            }
            // A 420-character URL with no oversized parameter is cut to its first 300 characters,
            // so rules matching only its tail no longer apply.
            if (fullUrl.length() > 300) {
                fullUrl = fullUrl.substring(0, 300);
            }
        }

        // The matcher gets the possibly shortened URL, the real host, the derived type and the
        // page values from setPageUrl.
        NetworkRule rule = AdBlockManager.getInstance().matchUrl(fullUrl, url.getHost(), type, this.pageDomain, pageUrl);
        if (rule != null) {
            if (!rule.isException) {
                synchronized (blockedRequests) {
                    blockedRequests.put(url.toString(), rule);
                }
                EventBus.getInstance().publish("EVENT_AD_BLOCK_NEW_BLOCK");
                return true;
            } else {
                synchronized (whitelistedRequests) {
                    whitelistedRequests.put(url.toString(), rule);
                }
                // An exception match publishes the event but still returns false. Blocked requests
                // publish it too.
                EventBus.getInstance().publish("EVENT_AD_BLOCK_NEW_BLOCK");
            }
        }
        return false;
    }

    /**
     * Returns the live map that shouldBlockRequest writes to, not a copy.
     */
    public Map<String, NetworkRule> getBlockedRequests() {
        return blockedRequests;
    }

    public Map<String, NetworkRule> getWhitelistedRequests() {
        return whitelistedRequests;
    }

    public List<ElementHideRule> getBlockRules() {
        return blockRules;
    }

    /**
     * Each collection is cleared under its own lock; pageUrl and pageDomain are left as they are.
     */
    public void clearAll() {
        synchronized (blockedRequests) {
            blockedRequests.clear();
        }
        synchronized (whitelistedRequests) {
            whitelistedRequests.clear();
        }
        synchronized (blockRules) {
            blockRules.clear();
        }
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getPageDomain() {
        return pageDomain;
    }
}
