/*
 * Boolean setting that overrides getValue to call the parent's getValue with false.
 */
package com.z28j.setting.config;

/**
 * 是否使用小菜单.默认关闭
 */
public class MiniMenuModel extends ConfigModel<Boolean> {

    @Override
    public Boolean getValue() {
        return super.getValue(false);
    }
}
