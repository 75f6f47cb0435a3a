/*
 * Integer setting stored under key "PageGestureModeModel" with default 0, whose values are turned
 * into display strings.
 */
package com.z28j.setting.config;

import com.garralia.feel.R;
import com.z28j.mango.util.ResourceUtils;

public class PageGestureModeModel extends ConfigModel<Integer> {

    public PageGestureModeModel() {
        super("PageGestureModeModel", 0);
    }

    public String getName() {
        return getName(getValue());
    }

    /**
     * Modes 1 and 2 have their own strings; 0 and any unknown value share the default string.
     */
    public String getName(int mode) {
        switch (mode) {
            case 1:
                return ResourceUtils.getString2(R.string.e8);
            case 2:
                return ResourceUtils.getString2(R.string.e_);
            case 0:
            default:
                return ResourceUtils.getString2(R.string.e9);
        }
    }

}
