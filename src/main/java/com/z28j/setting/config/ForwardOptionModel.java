/*
 * Stores which forward mode is active (none, reader, picture or code, default none) and maps each
 * mode to an icon string and a name string. Any unknown int falls into the none branch of both
 * lookups. Storing a new mode broadcasts EVENT_FORWARD_OPTION_MODE_CHANGE so that listeners can
 * react to it.
 */
package com.z28j.setting.config;

import com.garralia.feel.R;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.util.ResourceUtils;

public class ForwardOptionModel extends ConfigModel<Integer> {
    public static final int MODE_NONE = 0;
    public static final int MODE_READER = 1;
    public static final int MODE_PICTURE = 2;
    public static final int MODE_CODE = 3;

    public ForwardOptionModel() {
        super("ForwardOptionModel", MODE_NONE);
    }

    public static int getIconRes(int mode) {
        switch (mode) {
            case MODE_PICTURE:
                return R.string.mi;
            case MODE_READER:
                return R.string.ls;
            case MODE_CODE:
                return R.string.m4;
            default:
                return R.string.lz;
        }
    }

    public static String getName(int mode) {
        int target;
        switch (mode) {
            case MODE_READER:
                target = R.string.ei;
                break;
            case MODE_PICTURE:
                target = R.string.ql;
                break;
            case MODE_CODE:
                target = R.string.vi;
                break;
            default:
                target = R.string.l5;
                break;
        }
        return ResourceUtils.getString2(target);
    }

    /**
     * Null from the base class, such as a cached null, is turned into MODE_NONE so callers always
     * get a usable int.
     */
    public int getMode() {
        Integer val = super.getValue();
        if (val == null) {
            val = MODE_NONE;
        }
        return val;
    }

    @Override
    public void setValue(Integer value) {
        super.setValue(value);
        // Dispatched even when the base class ignored a null value.
        EventBus.getInstance().dispatch("EVENT_FORWARD_OPTION_MODE_CHANGE", null);
    }
}
