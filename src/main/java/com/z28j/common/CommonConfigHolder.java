/*
 * Serves the shared online configuration, loading it lazily from I18nUtils and falling back to a
 * default-constructed instance, and derives from it whether upgrade features are hidden for this
 * channel.
 */
package com.z28j.common;

import com.z28j.gson.model.CommonOnlineConfig;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.PackageUtils;

public class CommonConfigHolder {

    private static CommonOnlineConfig cachedConfig;
    private static CommonOnlineConfig defaultConfig = new CommonOnlineConfig();

    public static CommonOnlineConfig getConfig() {
        // Only a non-null result is cached, so a missing config is looked up again on every call,
        // and defaultConfig is returned meanwhile.
        if (cachedConfig == null) {
            cachedConfig = I18nUtils.getObject("root/month_update/common_config", CommonOnlineConfig.class);
        }
        if (cachedConfig != null) {
            return cachedConfig;
        }
        return defaultConfig;
    }

    public static boolean isHiddenUpgradeChannel() {
        // 隐藏升级功能的渠道
        String channel = PackageUtils.getRealChannel(AppContext
                .getContext());
        if (channel != null) {
            // A null channel list hides upgrades on every channel, while a null current channel
            // always gives false.
            return (getConfig().hideUpgradeChannels == null || getConfig().hideUpgradeChannels
                    .contains(channel));
        }
        return false;
    }
}
