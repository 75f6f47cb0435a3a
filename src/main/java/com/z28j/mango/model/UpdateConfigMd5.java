/*
 * Pairs an MD5 value with a URL to match against it.
 */
package com.z28j.mango.model;

public class UpdateConfigMd5 {
    public String md5;
    public String matchUrl;

    public UpdateConfigMd5() {

    }

    /**
     * Arguments come URL first, then MD5, the reverse of the field order.
     */
    public UpdateConfigMd5(String matchUrl, String md5) {
        this.md5 = md5;
        this.matchUrl = matchUrl;
    }
}
