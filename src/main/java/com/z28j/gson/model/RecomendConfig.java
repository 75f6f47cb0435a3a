/*
 * Sets max_num to 3 and refresh_time to 0 unless they are overwritten.
 */
package com.z28j.gson.model;

public class RecomendConfig {
    public int max_num = 3;
    public long refresh_time = 0;
}
