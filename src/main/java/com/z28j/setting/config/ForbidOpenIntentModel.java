/*
 * Boolean setting that overrides getValue to call the parent's getValue with false.
 */
package com.z28j.setting.config;

/**
 * 是否禁止外链打开.默认关闭
 */
public class ForbidOpenIntentModel extends ConfigModel<Boolean> {

    @Override
    public Boolean getValue() {
        return super.getValue(false);
    }
}
