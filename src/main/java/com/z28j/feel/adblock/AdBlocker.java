/*
 * Decides whether a page's resource request should be blocked in skynet mode. addHost takes page
 * URLs. For pages whose host has skynet enabled, it stores that host cut down to its last two
 * labels in one process-wide set. shouldBlock lets a resource through only if its host contains a
 * stored host. So on a skynet page, anything from an unrecorded domain is blocked, and hosts
 * recorded from any skynet page are allowed on all of them.
 */
package com.z28j.feel.adblock;

import android.net.Uri;

import com.z28j.feel.sitesettings.SiteConfigManager;
import com.z28j.mango.util.UrlUtils;

import java.util.HashSet;
import java.util.Set;

public class AdBlocker {

    /**
     * Holder idiom: the instance is created on the first call to this method.
     */
    public static AdBlocker getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        public static AdBlocker instance = new AdBlocker();
    }


    // 开启天网模式的页面的简化host
    private Set<String> blockedHosts = new HashSet<>();

    public void addHost(String pageUrl) {
        if (pageUrl == null || !pageUrl.startsWith("http")) {
            return;
        }

        String host = UrlUtils.getHost(pageUrl);
        if (host == null) {
            return;
        }

        boolean enabled = SiteConfigManager.getInstance().getSkynetModel(host).getValue();
        if (!enabled) {
            return;
        }

        // 简化host
        // 例如gzzgn.gov.cn会简化为gov.cn
        // .baidu.com -> baidu.com
        // m.baidu.com -> baidu.com pic.163.com -> 163.com

        int cnt = 0;
        // Scans from the end counting dots and stops at the second one. For "a.b.example.org", pos
        // ends on the dot before "example" and the substring keeps "example.org". With fewer than
        // two dots the loop runs out with pos at -1 and the host is kept whole.
        int pos = host.length() - 1;
        for (; pos >= 0; pos--) {
            char ch = host.charAt(pos);
            if (ch == '.') {
                cnt++;
            }

            if (cnt == 2) {
                break;
            }
        }

        if (pos >= 0) {
            host = host.substring(pos + 1);
        }

        blockedHosts.add(host);
    }

    public boolean shouldBlock(String pageHost, Uri res) {
        // An empty set means no skynet page has been recorded, so nothing is blocked.
        if (blockedHosts.size() == 0) {
            return false;
        }

        // 如果说在块名单hosts中，就不block
        pageHost = UrlUtils.getHost(pageHost);
        boolean enabled = SiteConfigManager.getInstance().getSkynetModel(pageHost).getValue();
        if (!enabled) {
            return false;
        }

        String resHost = res.getHost();
        if (resHost == null) {
            return false;
        }

        for (String baseHost : blockedHosts) {
            // Plain substring test: a resource host "img.example.org" contains "example.org" and
            // is allowed.
            if (resHost.contains(baseHost)) {
                return false;
            }
        }

        return true;
    }
}
