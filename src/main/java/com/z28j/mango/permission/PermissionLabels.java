package com.z28j.mango.permission;

import java.util.HashMap;
import java.util.Map;

/**
 * Human-readable reasons shown in the permission rationale dialog, keyed by permission name.
 */
public class PermissionLabels {

    private static final Map<String, String> labels = new HashMap<>();

    public static void addLabel(String permission, String label) {
        labels.put(permission, label);
    }

    public static String getLabel(String permission) {
        return labels.get(permission);
    }
}
