/*
 * Keeps one process-wide parsed configuration and loads it either synchronously or on a background
 * thread. Both paths go through readData, which lets only one parse run at a time, builds a fresh
 * IndexConfig and swaps it into the shared field, with an empty root node as fallback. getValue
 * answers lookups from whichever configuration was last swapped in.
 */
package com.z28j.mango.config;

import com.z28j.mango.config.node.DbNode;
import com.z28j.mango.config.node.IndexConfig;
import com.z28j.mango.config.util.FileUtils;
import com.z28j.mango.util.StringUtils;

/**
 * 对外提供远程配置获取能力
 *
 */
public class ConfigManager {
    private IndexConfig data;
    private String localPath;
    private ConfigLoadListener listener;

    /**
     * reading 解析配置的标志位,在解析过程中不需要替换访问配置
     */
    private volatile boolean reading = false;

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class.
     */
    private static class InstanceHolder {
        public static ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns false only when another parse is already running; a failed read still installs the
     * fallback and returns true.
     */
    private boolean readData(boolean isFile, boolean isTest) {
        // The flag is checked and set under the lock so two threads cannot both start parsing.
        synchronized (this) {
            if (reading) {
                if (ConfigConstants.debugMode) {
                    System.out.println("readData doing!");
                }
                return false;
            }
            reading = true;
        }

        long start = System.currentTimeMillis();

        IndexConfig newData = new IndexConfig();
        boolean read = newData.read(localPath, ConfigConstants.debugMode ?
                ConfigConstants.testRemoteUrl : ConfigConstants.remoteUrl, isFile, isTest);
        if (!read) {
            // 如果读取配置失败，使用默认兜底配置
            DbNode rootNode = new DbNode();
            rootNode.key = "root";
            newData.rootNode = rootNode;
            newData.remotePath = ConfigConstants.remoteBaseUrl;
        }
        // The new object is assigned only once it is complete, so getValue never sees a
        // half-filled configuration.
        data = newData;
        long end = System.currentTimeMillis();
        if (ConfigConstants.debugMode) {
            System.out.println("init config cost time :" + (end - start) + " ms");
        }
        reading = false;
        return true;
    }

    /**
     * 同步加载配置.
     */
    public IndexConfig loadConfig(String localPath, boolean enableDebugMode) {
        // Downloads are switched off around this read, so any FileUtils.downloadFile call made
        // during it returns false at once; if another parse is running the read is skipped and the
        // current data, possibly null, is returned.
        this.localPath = localPath;
        ConfigConstants.debugMode = enableDebugMode;

        // first load local index config
        FileUtils.setDownloadEnabled(false);
        readData(true, ConfigConstants.debugMode);
        // then allow remote downloads again
        FileUtils.setDownloadEnabled(true);
        return data;
    }

    public void setListener(ConfigLoadListener listener) {
        this.listener = listener;
    }

    public void readDataAsync(final boolean isFile, final boolean isTest) {
        new Thread() {
            @Override
            public void run() {
                FileUtils.setDownloadEnabled(true);
                // The listener fires only when this thread actually ran the parse, and it is
                // called on this background thread.
                if (readData(isFile, isTest)) {
                    if (listener != null) {
                        listener.onConfigLoaded(data);
                    }
                }

            }
        }.start();
    }

    /**
     * 获取远程配置
     *
     * @param key key
     * @return value
     */
    public String getValue(String key, boolean isDebug) {
        long start = System.currentTimeMillis();
        String result = null;
        // Returns null for an empty key, or before any load has installed data.
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        if (data == null) {
            return null;
        }

        result = data.getValue(key, isDebug);

        long end = System.currentTimeMillis();

        if (ConfigConstants.debugMode) {
            System.out.println("getValue " + key + " costTime " + (end - start) + " ms");
        }
        return result;

    }

    public void clearListener() {
            listener = null;
    }

}
