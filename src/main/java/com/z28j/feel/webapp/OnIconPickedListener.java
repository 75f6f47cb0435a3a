/*
 * Receives what the icon and app pickers produce: an app launch intent or a page to open.
 */
package com.z28j.feel.webapp;

import android.content.Intent;

import com.z28j.mango.frame.PageFragment;

public interface OnIconPickedListener {
    void onIntentPicked(Intent intent);
    void onPageRequested(final PageFragment fragment);
}
