package com.garralia.feel;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.meltera.webtab.WebTabManager;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.util.I18nUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: boots the browser (MainApplication, HomeActivity) under Robolectric with the
 * stand-in servers of stubs/ running, accepts the first-run terms, waits for the online config,
 * opens the URL given as -Durl=... and prints what the browser shows.
 * <pre>mvn -q test -Dtest=Start -Durl=https://example.org/</pre>
 * Not matched by surefire's default test names, so `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        final boolean[] configArrived = {false};
        EventListener configListener = com.z28j.feel.webapp.Browser.listenForConfig(configArrived);

        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        HomeActivity activity = controller.get();
        if (activity.guideOverlay != null) {
            System.out.println("First run: terms shown, accepting");
            activity.guideOverlay.findViewById(R.id.h_).performClick();
        }
        waitFor(configArrived, 20000);
        System.out.println("Online config: " + (configArrived[0] ? "loaded" : "not loaded")
                + ", rpc_host=" + I18nUtils.getString("root/year_update/rpc_host"));

        String url = System.getProperty("url");
        if (!TextUtils.isEmpty(url)) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // The home page opens a VIEW intent's URL 100 ms later.
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
        HomeFragment home = activity.tabManager;
        System.out.println("Title: " + home.webContext.getPageTitle());
        System.out.println("URL: " + home.webContext.getPageUrl());
        System.out.println("Tabs: " + WebTabManager.getInstance().getAllTabs().size());
        configListener.disable();
    }

    /** Runs the main looper until flag[0] is set or the time is up. */
    static void waitFor(boolean[] flag, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!flag[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
