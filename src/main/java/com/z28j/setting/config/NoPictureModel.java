/*
 * Stores the picture-loading mode (show, smart or none, default show) and maps it to a label, with
 * unknown modes labelled as show. Writes broadcast EVENT_NO_PICTURE_CHANGED.
 */
package com.z28j.setting.config;

import com.garralia.feel.R;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.util.ResourceUtils;

public class NoPictureModel extends ConfigModel<Integer> {
    public static final int MODE_HAS_PICTURE = 0;
    public static final int MODE_SMART_NO_PICTURE = 1;
    public static final int MODE_NO_PICTURE = 2;

    public NoPictureModel() {
        this(null);
    }

    /**
     * A non-null host gives a separate per-host entry; null uses the global "NoPictureModel" key.
     */
    public NoPictureModel(String host) {
        super("NoPictureModel", MODE_HAS_PICTURE, host);
    }

    public static String getName(int mode) {
        int target;
        switch (mode) {
            case MODE_NO_PICTURE:
                target = R.string.di;
                break;
            case MODE_SMART_NO_PICTURE:
                target = R.string.dk;
                break;
            default:
                target = R.string.dj;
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
