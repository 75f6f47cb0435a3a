/*
 * One version entry: a display name, a numeric version and a minimum SDK version, both numbers
 * defaulting to zero.
 */
package com.z28j.magsite.reactmodel;

public class CenterIndexVersion {
    public String version_name;
    public long version = 0;
    public long min_sdk_version = 0;
}
