/*
 * Loads the URL config through I18nUtils on first request and caches it. A null result is not
 * cached, so the next call retries the load.
 */
package com.z28j.common;

import com.z28j.gson.model.UrlConfig;
import com.z28j.mango.util.I18nUtils;

public class UrlConfigHolder {

    private static UrlConfig urlConfig;

    public static UrlConfig getUrlConfig() {
        if (urlConfig == null) {
            urlConfig = I18nUtils.getObject("root/month_update/url_config", UrlConfig.class);
        }
        return urlConfig;
    }
}
