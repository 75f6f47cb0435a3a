package com.z28j.mango.permission;

/**
 * Result of BaseActivity.requestPermission. onPermissionResult(true) follows a grant from the
 * system prompt, onPermissionResult(false) means the permission was held already (or the system
 * has no runtime permissions); onPermissionDenied follows a refusal.
 */
public interface PermissionCallback {

    void onPermissionResult(boolean granted);

    void onPermissionDenied();
}
