/*
 * Holds the forbids strings in a Set, so duplicate entries collapse into one.
 */
package com.z28j.gson.model;

import java.util.Set;

public class NavConfig {
    public Set<String> forbids;
}
