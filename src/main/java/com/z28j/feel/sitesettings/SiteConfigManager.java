/*
 * Keeps per-site browser overrides keyed by host and applies them to a WebView. The stored form is
 * JSON in BrowserSettings.siteSettingsConfig, mapping each host to a set of flags. reload parses
 * it into the siteConfigs map of SiteConfigEntry objects. setSiteFlag and removeSite edit the
 * JSON, write it back and call reload. Each get...Model method returns the host's own model when
 * its flag is on, otherwise the global BrowserSettings model. applySiteSettings uses these to set
 * a WebView's user agent and image loading for a URL.
 */
package com.z28j.feel.sitesettings;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.app.feel.webview.BaseWebView;
import com.app.feel.webview.WebViewController;
import com.z28j.gson.model.SiteSettingsConfig;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.NetworkUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.setting.BrowserSettings;
import com.z28j.setting.config.ConfigModel;
import com.z28j.setting.config.NoPictureModel;
import com.z28j.setting.config.OpenIntentModel;
import com.z28j.setting.config.UAModel;

import java.util.HashMap;
import java.util.Map;

public class SiteConfigManager {

    /**
     * Type codes taken by setSiteFlag and isModelSet. Each one selects one flag of the stored item
     * and one field of SiteConfigEntry.
     */
    public static final int SITE_TYPE_UA = 1;
    public static final int SITE_TYPE_OPENINTENT = 2;
    public static final int SITE_TYPE_NOPICTURE = 3;
    public static final int SITE_TYPE_NOPOPUP = 4;
    public static final int SITE_TYPE_SKYNET = 5;

    /**
     * Maps each host to its entry. reload builds a new map and swaps the reference rather than
     * refilling this one.
     */
    private Map<String, SiteConfigEntry> siteConfigs = new HashMap<>();

    public SiteConfigManager() {
        // Field initializers run before this body, so siteConfigs is non-null when reload first
        // clears it.
        reload();
    }

    public static SiteConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static final SiteConfigManager instance = new SiteConfigManager();
    }


    public void applySiteSettings(final WebViewController controller, WebView webview, String url) {
        if (webview == null) {
            return;
        }

        if (url == null) {
            return;
        }

        if (controller == null) {
            return;
        }

        WebSettings settings = webview.getSettings();
        if (settings == null) {
            return;
        }

        // Only URLs starting with "http" get site settings; other schemes return here.
        if (!url.startsWith("http")) {
            return;
        }

        String host = UrlUtils.getHost(url);
        String oldUa = settings.getUserAgentString();
        // Mapping the WebView's default UA to null lets a null newUa count as unchanged, so
        // setUserAgentString is not called in that case.
        if (StringUtils.isEqual(oldUa, BaseWebView.getDefaultUA())) {
            oldUa = null;
        }

        String newUa = BrowserSettings.userAgent.getUAContent();
        SiteConfigEntry entry = siteConfigs.get(host);
        // The site's UA wins only when its content is non-null; otherwise the global UA content
        // applies.
        if (entry != null && entry.uaModel != null && entry.uaModel.getUAContent() != null) {
            newUa = entry.uaModel.getUAContent();
        }

        if (!StringUtils.isEqual(oldUa, newUa)) {
            settings.setUserAgentString(newUa);
        }


        final NoPictureModel model = getNoPictureModel(host);
        boolean imagesEnabled = false;
        // Mode 0 loads images, 1 loads them only while Wi-Fi is connected at the time of this
        // call, and 2 blocks them.
        if (model.getValue() == 1) {
            imagesEnabled = NetworkUtils.isWifiConnected(AppContext.getContext());
        } else if (model.getValue() == 0) {
            imagesEnabled = true;
        } else if (model.getValue() == 2) {
            imagesEnabled = false;
        } else {
            // 其他取值以控制器的图片设置为准
            imagesEnabled = controller == null || controller.getSettings().imagesEnabled;
        }

        settings.setLoadsImagesAutomatically(imagesEnabled);
    }

    public void removeSite(String host) {
        if (host == null) {
            return;
        }

        // With no stored config there is nothing to remove, and reload is not called.
        String config = BrowserSettings.siteSettingsConfig.getValue();
        if (config == null) {
            return;
        }

        SiteSettingsConfig configObj = JsonUtils.fromJson(config, SiteSettingsConfig.class);
        if (configObj == null) {
            return;
        }

        if (configObj.configList == null) {
            return;
        }

        // Removing the host drops all its flags at once, so after reload every getter returns the
        // global model for it.
        configObj.configList.remove(host);

        String newConfig = JsonUtils.toJson(configObj);
        if (newConfig == null) {
            newConfig = "";
        }
        BrowserSettings.siteSettingsConfig.setValue(newConfig);

        reload();
    }

    public void setSiteFlag(String host, int modelType, boolean on) {
        if (host == null) {
            return;
        }

        String config = BrowserSettings.siteSettingsConfig.getValue();
        // A missing or unparseable config starts a fresh object, so the first flag set for any
        // site creates the whole structure.
        SiteSettingsConfig configObj = JsonUtils.fromJson(config, SiteSettingsConfig.class);
        if (configObj == null) {
            configObj = new SiteSettingsConfig();
        }


        if (configObj.configList == null) {
            configObj.configList = new HashMap<>();
        }

        SiteSettingsConfig.SiteSettingsItem item = configObj.configList.get(host);
        // An unmatched modelType still gets this far, so it adds an empty item for the host and
        // saves it.
        if (item == null) {
            item = new SiteSettingsConfig.SiteSettingsItem();
            configObj.configList.put(host, item);
        }


        // Turning a flag off keeps the host's item. The rebuilt entry simply has a null model for
        // that type, and isModelSet returns false.
        if (modelType == SITE_TYPE_UA) {
            item.ua = on;
        } else if (modelType == SITE_TYPE_OPENINTENT) {
            item.openIntent = on;
        } else if (modelType == SITE_TYPE_NOPICTURE) {
            item.noPicture = on;
        } else if (modelType == SITE_TYPE_NOPOPUP) {
            item.blockPopup = on;
        } else if (modelType == SITE_TYPE_SKYNET) {
            item.skynet = on;
        }

        String newConfig = JsonUtils.toJson(configObj);
        if (newConfig == null) {
            newConfig = "";
        }
        BrowserSettings.siteSettingsConfig.setValue(newConfig);

        // reload rebuilds every entry, so this host's models are new objects afterwards.
        // References fetched before this call are old instances.
        reload();
    }


    public boolean isModelSet(String host, int modelType) {
        // A null host gives a null entry, which returns false.
        SiteConfigEntry entry = getInstance().getSiteEntry(host);
        if (entry == null) {
            return false;
        }

        if (modelType == SITE_TYPE_UA) {
            return entry.uaModel != null;
        }

        if (modelType == SITE_TYPE_OPENINTENT) {
            return entry.openIntentModel != null;
        }

        if (modelType == SITE_TYPE_NOPICTURE) {
            return entry.noPictureModel != null;
        }

        if (modelType == SITE_TYPE_NOPOPUP) {
            return entry.popupBlockModel != null;
        }

        if (modelType == SITE_TYPE_SKYNET) {
            return entry.skynetModel != null;
        }

        return false;
    }


    public SiteConfigEntry getSiteEntry(String host) {
        if (host == null) {
            return null;
        }

        return siteConfigs.get(host);
    }

    public void reload() {
        // Clearing first means a missing or unparseable config leaves no site overrides at all.
        if (siteConfigs != null) {
            synchronized (siteConfigs) {
                siteConfigs.clear();
            }
        }

        String config = BrowserSettings.siteSettingsConfig.getValue();
        if (config == null) {
            return;
        }

        SiteSettingsConfig configObj = JsonUtils.fromJson(config, SiteSettingsConfig.class);
        if (configObj == null) {
            return;
        }

        if (configObj.configList == null) {
            return;
        }

        // Builds a fresh map and only then replaces the field. Between the clear above and this
        // swap, lookups find no entries.
        Map<String, SiteConfigEntry> siteConfigs = new HashMap<>();
        for (String host : configObj.configList.keySet()) {
            SiteSettingsConfig.SiteSettingsItem item = configObj.configList.get(host);
            siteConfigs.put(host, new SiteConfigEntry(host, item));
        }

        this.siteConfigs = siteConfigs;
    }

    /**
     * Shared pattern of all five getters: a host with its own model of that type gets it, and any
     * other host, null included, gets the shared BrowserSettings model.
     */
    public UAModel getUaModel(String host) {
        SiteConfigEntry entry = getInstance().getSiteEntry(host);
        if (entry != null && entry.uaModel != null) {
            return entry.uaModel;
        }

        return BrowserSettings.userAgent;
    }

    public OpenIntentModel getOpenIntentModel(String host) {
        SiteConfigEntry entry = getInstance().getSiteEntry(host);
        if (entry != null && entry.openIntentModel != null) {
            return entry.openIntentModel;
        }

        return BrowserSettings.openIntent;
    }

    public NoPictureModel getNoPictureModel(String host) {
        SiteConfigEntry entry = getInstance().getSiteEntry(host);
        if (entry != null && entry.noPictureModel != null) {
            return entry.noPictureModel;
        }

        return BrowserSettings.noPicture;
    }

    public ConfigModel<Boolean> getPopupBlockModel(String host) {
        SiteConfigEntry entry = getInstance().getSiteEntry(host);
        if (entry != null && entry.popupBlockModel != null) {
            return entry.popupBlockModel;
        }

        return BrowserSettings.blockPopupWindow;
    }

    public ConfigModel<Boolean> getSkynetModel(String host) {
        SiteConfigEntry entry = getInstance().getSiteEntry(host);
        if (entry != null && entry.skynetModel != null) {
            return entry.skynetModel;
        }

        return BrowserSettings.skynet;
    }
}
