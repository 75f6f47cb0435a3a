package com.z28j.feel.webapp;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.HomeFragment;
import com.z28j.common.DatabaseManager;
import com.z28j.mango.config.ConfigManager;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.util.I18nUtils;
import com.z28j.setting.BrowserSettings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Boots the browser as the start command does (stand-in servers, HomeActivity, online config) for
 * the web-app and ad-block job tests.
 */
public class Browser {
    public ActivityController<HomeActivity> controller;
    public HomeActivity activity;
    public HomeFragment home;

    public static Browser start() throws Exception {
        StubServer.start();
        // The database sessions outlive a test under Robolectric: start each boot with no home apps
        // and no tabs to restore.
        if (DatabaseManager.getMainSession() != null) {
            DatabaseManager.getMainSession().getWebAppDao().deleteAll();
        }
        if (DatabaseManager.getWebTabSession() != null) {
            DatabaseManager.getWebTabSession().getWebTabDao().deleteAll();
        }
        // So do the home pages of earlier tests: keep them from answering this boot's config (they
        // would seed the home grid a second time).
        java.lang.reflect.Field listeners = EventBus.class.getDeclaredField("listenersByEvent");
        listeners.setAccessible(true);
        synchronized (listeners.get(EventBus.getInstance())) {
            ((java.util.Map<?, ?>) listeners.get(EventBus.getInstance())).remove("EVENT_ONLINE_CONFIG_CHANGE");
        }
        // and the config read at an earlier boot: this boot is a first run that waits for the config.
        java.lang.reflect.Field data = ConfigManager.class.getDeclaredField("data");
        data.setAccessible(true);
        data.set(ConfigManager.getInstance(), null);
        BrowserSettings.acceptedTerms.setValue(true);
        final boolean[] config = {false};
        EventListener listener = listenForConfig(config);
        Browser b = new Browser();
        b.controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        b.activity = b.controller.get();
        b.home = (HomeFragment) b.activity.getTopPage();
        waitForConfig(config);
        listener.disable();
        return b;
    }

    /** Subscribes a listener that sets announced[0] when the online config is announced. */
    public static EventListener listenForConfig(final boolean[] announced) {
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(String name, Object value) {
                announced[0] = true;
            }
        };
        EventBus.getInstance().subscribe("EVENT_ONLINE_CONFIG_CHANGE", listener);
        return listener;
    }

    /**
     * Waits until the served online config is read (a key that only it holds) and announced: an
     * event alone may be a late one from an earlier boot of the same JVM.
     */
    public static void waitForConfig(boolean[] announced) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!announced[0] || I18nUtils.getString("root/year_update/rpc_host") == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the served online config did not arrive within 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    /** Hands the intent the app started (PageNavigator to its own singleTask activity) back to it, as Android would. */
    public void deliverStartedIntent() {
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
    }

    /** Runs the main looper (and lets background tasks run) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
