/*
 * Stores the full-screen behaviour as an int mode (never, auto or always, default never) and maps
 * it to a label; any unknown mode is labelled as never. Each setValue broadcasts
 * EVENT_SCREEN_MODE_CONFIGURATION_CHANGED after the write.
 */
package com.z28j.setting.config;

import com.garralia.feel.R;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.util.ResourceUtils;

public class FullScreenTypeModel extends ConfigModel<Integer> {
    public static final int MODE_NO_FULLSCREEN = 0;
    public static final int MODE_AUTO_FULLSCREEN = 1;
    public static final int MODE_ALWAYS_FULLSCREEN = 2;

    public FullScreenTypeModel() {
        super("FullScreenTypeModel", MODE_NO_FULLSCREEN);
    }

    public static String getName(int mode) {
        int target;
        switch (mode) {
            case MODE_AUTO_FULLSCREEN:
                target = R.string.a0;
                break;
            case MODE_ALWAYS_FULLSCREEN:
                target = R.string.x;
                break;
            default:
                target = R.string.dd;
                break;
        }
        return ResourceUtils.getString2(target);
    }

    @Override
    public void setValue(Integer value) {
        super.setValue(value);
        EventBus.getInstance().dispatch("EVENT_SCREEN_MODE_CONFIGURATION_CHANGED", null);
    }
}
