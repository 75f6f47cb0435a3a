package com.garralia.feel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.z28j.deeplink.LinkDispatcher;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.task.CancelToken;
import com.z28j.network.NetworkChangeReceiver;

import java.util.Locale;

import np.dcc.protect.EntryPoint;

/**
 * Home screen. Its lifecycle, view and menu methods are native, and their bodies are not in Java.
 */
public class HomeActivity extends FrameActivity {

    private static final String TAG = "HomeActivity";

    /**
     * Token under which OnlineConfigListener schedules its result task. ConfigTimeoutRunnable
     * returns early when it is null.
     */
    CancelToken configTask = new CancelToken();
    private boolean isPaused = false;
    /**
     * May be null. DisclaimerCloseListener checks it before applying the theme.
     */
    HomeFragment tabManager;

    private NetworkChangeReceiver homeWebController;
    private LinkDispatcher mOverlayMenu;

    private EventListener onConfigChangeListener = new EventListener() {
        @Override
        public void onEvent(String topic, Object payload) {
            HomeActivity.this.onConfigChanged();
        }
    };

    /**
     * Ignores every event.
     */
    private EventListener emptyListener = new EventListener() {
        @Override
        public void onEvent(String topic, Object payload) {
        }
    };

    /**
     * Reset to null by DisclaimerCloseListener once the disclaimer is closed.
     */
    DisclaimerView guideOverlay = null;

    static {
        // Runs at class load, before any native method below can be called.
        EntryPoint.stub(20);
    }

    private native void releaseResources();

    private native void initViews();

    private native void initOverlay();

    final native void loadInitialPage();

    private native void initMenus();

    final native void refreshLayout();

    private native void registerListeners();

    private native void startServices();

    @Override
    public native PageFragment createRootPage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public native LinkDispatcher getLinkDispatcher();

    @Override
    protected native Locale getLocale(Context context);

    public native void refresh();

    @Override
    public native void finish();

    @Override
    public native void onButtonClick(View view);

    @Override
    public native void onConfigurationChanged(Configuration newConfig);

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    @Override
    public native boolean onKeyDown(int keyCode, KeyEvent event);

    @Override
    protected native void onNewIntent(Intent intent);

    @Override
    protected native void onPause();

    @Override
    protected native void onResume();

    @Override
    protected native void onStart();

    @Override
    protected native void onStop();
}
