/*
 * Holds one host's per-site models, built from a stored settings item. A model is created only
 * when its flag in the item is true. A null field means the site has no override, and
 * SiteConfigManager's getters fall back to the global setting.
 */
package com.z28j.feel.sitesettings;

import com.z28j.gson.model.SiteSettingsConfig;
import com.z28j.setting.config.ConfigModel;
import com.z28j.setting.config.NoPictureModel;
import com.z28j.setting.config.OpenIntentModel;
import com.z28j.setting.config.UAModel;

public class SiteConfigEntry {
    public UAModel uaModel;
    public OpenIntentModel openIntentModel;
    public NoPictureModel noPictureModel;
    public ConfigModel<Boolean> popupBlockModel;
    public ConfigModel<Boolean> skynetModel;

    /**
     * item is dereferenced directly, so it must be non-null. Each model is bound to this host.
     */
    public SiteConfigEntry(String host, SiteSettingsConfig.SiteSettingsItem item) {
        if (item.ua) {
            uaModel = new UAModel(host);
        }

        if (item.openIntent) {
            openIntentModel = new OpenIntentModel(host);
        }

        if (item.noPicture) {
            noPictureModel = new NoPictureModel(host);
        }

        if (item.blockPopup) {
            popupBlockModel = new ConfigModel<>("BlockPopupWindow", true, host);
        }

        if (item.skynet) {
            skynetModel = new ConfigModel<>("SkynetModel", false, host);
        }
    }
}
