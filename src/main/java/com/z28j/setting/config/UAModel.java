/*
 * Stores the user agent mode as an integer in ConfigModel and keeps the custom UA text under its
 * own PreferenceStore key. getUAContent turns the mode into text (the saved custom string, a
 * preset from PRESET_UAS, or null), and getName maps a mode to its display string. Changing the
 * mode through setValue broadcasts EVENT_UA_CONFIGURATION_CHANGED.
 */
package com.z28j.setting.config;

import com.garralia.feel.R;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ResourceUtils;

/**
 * User agent choice, global or per host when a host is given: 0 keeps the WebView's own UA,
 * 1 to 4 are the preset UAs, -1 the custom UA text saved beside the value.
 */
public class UAModel extends ConfigModel<Integer> {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_CUSTOM = -1;

    /**
     * Indexed by mode, so entry 0 is null to line up with MODE_DEFAULT and modes 1 to 4 pick the
     * presets.
     */
    private static final String[] PRESET_UAS = {
            null,
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
            "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1",
            "Mozilla/5.0 (iPad; CPU OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1",
            "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
    };

    private final String customKey;

    public UAModel() {
        this(null);
    }

    public UAModel(String host) {
        super("UAModel", MODE_DEFAULT, host);
        // The global model and each host get separate keys, so a host's custom UA never overwrites
        // the global one.
        customKey = host == null ? "UAModel_custom" : "__host:" + host + "__UAModel_custom";
    }

    /**
     * Any mode outside 1 to 4 and -1 falls to the default name.
     */
    public static String getName(int mode) {
        int target;
        switch (mode) {
            case 1:
                target = R.string.ua_desktop;
                break;
            case 2:
                target = R.string.ua_iphone;
                break;
            case 3:
                target = R.string.ua_ipad;
                break;
            case 4:
                target = R.string.ua_android;
                break;
            case MODE_CUSTOM:
                target = R.string.ua_custom;
                break;
            default:
                target = R.string.ua_default;
                break;
        }
        return ResourceUtils.getString2(target);
    }

    /**
     * The UA text for the stored mode; null for the default mode (the WebView keeps its own).
     */
    public String getUAContent() {
        int mode = getValue();
        if (mode == MODE_CUSTOM) {
            return getCustomUA();
        }
        // Modes out of range, such as 5 or -2, give null, the same as the default mode.
        if (mode > 0 && mode < PRESET_UAS.length) {
            return PRESET_UAS[mode];
        }
        return null;
    }

    public String getCustomUA() {
        // Null when nothing was saved, so custom mode with no saved text also yields null from
        // getUAContent.
        return PreferenceStore.getString(customKey, null);
    }

    /**
     * Saving the text does not dispatch the change event; only setValue does.
     */
    public void setCustomUA(String ua) {
        PreferenceStore.putString(customKey, ua);
    }

    @Override
    public void setValue(Integer value) {
        super.setValue(value);
        // Dispatched on every call, even when the value is unchanged.
        EventBus.getInstance().dispatch("EVENT_UA_CONFIGURATION_CHANGED", null);
    }
}
