package com.z28j.feel.webapp;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.HomeFragment;
import com.z28j.common.DatabaseManager;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.setting.BrowserSettings;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Boots the browser as the start command does (stand-in servers, HomeActivity, online config) for
 * the web-app and ad-block job tests.
 */
public class Browser {
    public HomeActivity activity;
    public HomeFragment home;

    public static Browser start() throws Exception {
        StubServer.start();
        // The database session outlives a test under Robolectric: start each boot with no home apps.
        if (DatabaseManager.getMainSession() != null) {
            DatabaseManager.getMainSession().getWebAppDao().deleteAll();
        }
        BrowserSettings.acceptedTerms.setValue(true);
        final boolean[] config = {false};
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(String name, Object value) {
                config[0] = true;
            }
        };
        EventBus.getInstance().subscribe("EVENT_ONLINE_CONFIG_CHANGE", listener);
        Browser b = new Browser();
        b.activity = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        b.home = (HomeFragment) b.activity.getTopPage();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return config[0];
            }
        });
        listener.disable();
        return b;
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
