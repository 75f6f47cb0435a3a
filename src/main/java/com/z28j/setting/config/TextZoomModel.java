/*
 * Stores a text-zoom step from -2 to 2 under the key "gTextZoomModel" and converts it to a
 * percentage for web content. Each write broadcasts EVENT_WEB_CONFIG_CHANGED so that web settings
 * can be applied again.
 */
package com.z28j.setting.config;

import com.garralia.feel.R;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.util.ResourceUtils;

public class TextZoomModel extends ConfigModel<Integer> {
    public static final int TEXT_ZOOM_NORMAL = 0;
    public static final int TEXT_ZOOM_LARGER = 1;
    public static final int TEXT_ZOOM_LARGEST = 2;
    public static final int TEXT_ZOOM_SMALLER = -1;
    public static final int TEXT_ZOOM_SMALLEST = -2;

    public TextZoomModel() {
        super("gTextZoomModel", 0);
    }

    /**
     * A null mode is shown as the normal label, as is any value outside -2..2.
     */
    public static String getName(Integer mode) {
        if (mode == null) {
            mode = 0;
        }
        int target;
        switch (mode) {
            case TEXT_ZOOM_LARGER:
                target = R.string.bl;
                break;
            case TEXT_ZOOM_LARGEST:
                target = R.string.bm;
                break;
            case TEXT_ZOOM_SMALLER:
                target = R.string.bo;
                break;
            case TEXT_ZOOM_SMALLEST:
                target = R.string.bp;
                break;
            default:
                target = R.string.bn;
                break;
        }
        return ResourceUtils.getString2(target);
    }

    /**
     * Steps are 20 points apart around 100: -2 gives 60, -1 gives 80, 1 gives 120 and 2 gives 140.
     * A null or out-of-range value such as 5 gives 100.
     */
    public int getTextZoom() {
        Integer val = getValue();
        if (val == null) {
            val = TEXT_ZOOM_NORMAL;
        }
        switch (val) {
            case TEXT_ZOOM_SMALLER:
                return 80;
            case TEXT_ZOOM_SMALLEST:
                return 60;
            case TEXT_ZOOM_LARGER:
                return 120;
            case TEXT_ZOOM_LARGEST:
                return 140;
            case TEXT_ZOOM_NORMAL:
            default:
                return 100;
        }
    }

    @Override
    public void setValue(Integer value) {
        super.setValue(value);

        EventBus.getInstance().dispatch("EVENT_WEB_CONFIG_CHANGED", null);
    }
}
