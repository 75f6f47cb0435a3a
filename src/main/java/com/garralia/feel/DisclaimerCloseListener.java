/*
 * Handles the closing of the first-run disclaimer: takes it off the root layout, records that the
 * terms were accepted, sets crash catching from the statistics consent and re-themes the home
 * fragment.
 */
package com.garralia.feel;

import android.widget.RelativeLayout;

import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;
import com.z28j.setting.BrowserSettings;

class DisclaimerCloseListener implements DisclaimerView.CloseListener {
    final HomeActivity activity;
    final RelativeLayout layout;

    DisclaimerCloseListener(HomeActivity homeActivity, RelativeLayout relativeLayout) {
        this.activity = homeActivity;
        this.layout = relativeLayout;
    }

    @Override
    public void onClose() {
        this.layout.removeView(this.activity.guideOverlay);
        // Clearing the field stops HomeActivity.onKeyDown from routing keys and back presses to
        // the disclaimer.
        this.activity.guideOverlay = null;
        BrowserSettings.acceptedTerms.setValue(Boolean.valueOf(true));
        AppContext.setCrashCatchEnabled(BrowserSettings.acceptedStatistics.getValue().booleanValue());
        if (this.activity.tabManager != null) {
            this.activity.tabManager.applyTheme(ThemeManager.getTheme().mainMode);
        }
    }
}
