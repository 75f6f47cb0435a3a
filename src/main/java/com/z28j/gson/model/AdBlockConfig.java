/*
 * Describes ad-block rule sources and their limits. Each AdBlockPlusSource chooses its download
 * address by whether zipUrl is set. It checks local file sources through UrlUtils before anything
 * reads them.
 */
package com.z28j.gson.model;

import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.UrlUtils;

import java.io.File;
import java.util.List;

public class AdBlockConfig {
    public static class AdBlockPlusSource {
        public String title;
        public String oriUrl;
        public String zipUrl;
        public String version;
        public boolean hiddingRules = true;
        
        public boolean isCustomImport;
        public long size;
        public boolean default_open = false;

        public String getUrl() {
            // A non-empty zipUrl wins; otherwise oriUrl is returned, even when it is null.
            return isZipFile() ? zipUrl : oriUrl;
        }

        public boolean isFileSource() {
            return UrlUtils.isFileUrl(oriUrl);
        }

        public boolean isFileSourceExist() {
            // Only file URLs can exist on disk, so any other source reports false without touching
            // the file system.
            if (!isFileSource()) {
                return false;
            }
            File file = UrlUtils.getFile(oriUrl);
            // A null file from UrlUtils, or a path that names a directory, also yields false.
            return file != null && file.exists() && file.isFile();
        }

        public boolean isZipFile() {
            return !StringUtils.isEmpty(zipUrl);
        }
    }

    public String[] website_domain_whitelist;
    public String common_rules;
    public int max_hidding_rules;
    public int max_rules = 3;
    public List<AdBlockPlusSource> sources_v2;
}
