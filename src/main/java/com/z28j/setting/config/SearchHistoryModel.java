/*
 * Boolean setting that overrides getValue to call the parent's getValue with true.
 */
package com.z28j.setting.config;

/**
 * 是否保存搜索记录.默认开启
 */
public class SearchHistoryModel extends ConfigModel<Boolean> {

    @Override
    public Boolean getValue() {
        return super.getValue(true);
    }
}
