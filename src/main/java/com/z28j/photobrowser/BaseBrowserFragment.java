/*
 * Base page for full-screen image browsing. Its content view is a fresh ImageBrowserView, kept in
 * viewer for subclasses. When the volume-key setting is on, volume up and down page back and
 * forward. The page title is pushed into the view once the view is ready and again on each later
 * setTitle.
 */
package com.z28j.photobrowser;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.z28j.mango.frame.PageFragment;
import com.z28j.setting.BrowserSettings;

public abstract class BaseBrowserFragment extends PageFragment {
    protected ImageBrowserView viewer;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewer = new ImageBrowserView(getHostActivity());
        return viewer;
    }

    /**
     * While the setting is on, volume keys are consumed (true) even if viewer is still null, so
     * they never reach the base handling; other keys always do.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (BrowserSettings.isImageBrowseVolumeEnabled()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (viewer != null) {
                        viewer.showPrevious();
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (viewer != null) {
                        viewer.showNext();
                    }
                    return true;
            }
        }

        return super.handleKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);

        // Before createContentView runs, viewer is null; the base title is still set, and
        // onViewReady pushes it into the view later.
        if (viewer == null) {
            return;
        }

        viewer.setTitle(title);
    }

    @Override
    public void onViewReady() {
        setTitle(getTitle());
    }
}
