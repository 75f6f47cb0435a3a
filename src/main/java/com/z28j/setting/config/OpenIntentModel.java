/*
 * Stores how opening external intents is handled: allow all, prompt or forbid all, defaulting to
 * the prompt mode. Any unknown mode is labelled as allow all.
 */
package com.z28j.setting.config;

import com.garralia.feel.R;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.util.ResourceUtils;

public class OpenIntentModel extends ConfigModel<Integer> {
    public static final int MODE_ALLOW_ALL = 0;
    public static final int MODE_TIPS = 1;
    public static final int MODE_FORBID_ALL = 2;

    public OpenIntentModel() {
        this(null);
    }

    /**
     * A host scopes the setting to that host's key; null selects the global entry.
     */
    public OpenIntentModel(String host) {
        super("OpenIntentModel", MODE_TIPS, host);
    }

    public static String getName(int mode) {
        int target;
        switch (mode) {
            case MODE_TIPS:
                target = R.string.dw;
                break;
            case MODE_FORBID_ALL:
                target = R.string.dv;
                break;
            default:
                target = R.string.du;
                break;
        }
        return ResourceUtils.getString2(target);
    }

    @Override
    public void setValue(Integer value) {
        super.setValue(value);
        EventBus.getInstance().dispatch("EVENT_NO_PICTURE_CHANGED", null);
    }
}
