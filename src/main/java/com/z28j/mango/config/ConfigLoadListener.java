/*
 * Callback that receives the parsed configuration once an asynchronous load finishes.
 */
package com.z28j.mango.config;

import com.z28j.mango.config.node.IndexConfig;

/**
 * 配置加载监听
 *
 */
public interface ConfigLoadListener {
    void onConfigLoaded(IndexConfig data);
}
