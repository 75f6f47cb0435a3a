/*
 * Shared helpers for the mag-site tests: a reset of process-wide state, installing a package
 * fetched from CENTRE, and polling waits that keep the Robolectric main looper running. waitUntil
 * is the core of these helpers. installFromCentre, waitForView and waitForDialog all block in it,
 * and each pass idles the main looper so that callbacks posted there can run and change the polled
 * condition. find and findText walk a view tree depth first and return the first match. clearField
 * and shownVersion reach private fields by reflection, so they depend on the exact field names of
 * the classes they read.
 */
package com.z28j.magsite;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.z28j.magsite.cache.AppInstaller;
import com.z28j.magsite.cache.AppLinkRouter;
import com.z28j.magsite.cache.CenterIndexLoader;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.net.HttpUtil;
import com.z28j.mango.util.FileUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the mag-site tests (process reset, installing from the stand-in centre, waiting). */
final class MagSiteTesting {
    /**
     * Base URL of the package centre; a package lives at CENTRE/<xid>/<version>.magsite, e.g.
     * CENTRE + "/demo.gallery/2.magsite".
     */
    static final String CENTRE = "http://centers.example/magsite_center";

    /** A new process starts with an empty router, no update checks done and no apps on disk. */
    static void resetProcessState() throws Exception {
        // The containers are cleared in place, not replaced, so each singleton keeps the same
        // object; appsDir is deleted with everything under it.
        clearField(AppLinkRouter.getInstance(), "apps");
        clearField(CenterIndexLoader.getInstance(), "loadingIds");
        FileUtils.delete(new File(AppInstaller.appsDir));
    }

    static void clearField(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class of owner, so the field must be declared
        // there and not in a superclass; any value that is not a Map is cast to Collection.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(owner);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else {
            ((Collection<?>) value).clear();
        }
    }

    /** Downloads <version>.magsite from the centre and installs it as AppInstaller does. */
    static com.z28j.magsite.reactmodel.MagSiteAppModel installFromCentre(String xid, long version) throws Exception {
        // The local file name joins xid and version, e.g. demo.gallery2.magsite, so different
        // versions of one app do not overwrite each other.
        File pkg = new File(RuntimeEnvironment.getApplication().getCacheDir(), xid + version + ".magsite");
        assertTrue(HttpUtil.downloadFile(CENTRE + "/" + xid + "/" + version + ".magsite", pkg, null));
        // 0 means still running and 1 means installed; a failure stores the negated error code, so
        // the assert below then reports it as a negative number.
        final int[] result = {0};
        AppInstaller.getInstance().installLocal(pkg, new AppInstaller.InstallCallback() {
            public void onError(int errcode) {
                result[0] = -errcode;
            }

            public void onDownloaded() {
            }

            public void onInstallStart() {
            }

            public void onInstalled() {
                result[0] = 1;
            }

            public void onStart() {
            }

            public void onProgress(long p, long in) {
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != 0;
            }
        });
        assertEquals(1, result[0]);
        // Returns the model the router now holds for xid, not one parsed from the downloaded file.
        return AppLinkRouter.getInstance().getApp(xid);
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds; with a 20 ms pause per pass, that is about a thousand polls.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            // Idling on each pass runs callbacks posted to the main thread, which background work
            // needs in order to report back.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the condition holds runs anything posted during the last pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T waitForView(final PageFragment page, final Class<T> type) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // page.getView() is read again on every poll, so a fragment whose view is still
                // null just keeps the wait going.
                return find(page.getView(), type) != null;
            }
        });
        return find(page.getView(), type);
    }

    /** The app version that a page view was built from (its docker's app model). */
    static long shownVersion(View pageView) throws Exception {
        // Follows ReactPageView.docker and then BasePageDocker.appModel, so pageView must be a
        // ReactPageView.
        Field docker = com.z28j.magsite.reactpage.ReactPageView.class.getDeclaredField("docker");
        docker.setAccessible(true);
        Field app = com.z28j.magsite.pagedocker.BasePageDocker.class.getDeclaredField("appModel");
        app.setAccessible(true);
        return ((com.z28j.magsite.reactmodel.MagSiteAppModel) app.get(docker.get(pageView))).version;
    }

    static Dialog waitForDialog() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the latest dialog Robolectric has seen is showing, and returns that
                // dialog.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Pre-order depth-first search: root is checked first, then its children in index order, so
     * the first match in that order wins; a null root gives null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (root == null) {
            return null;
        }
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

    static TextView findText(View root, String text) {
        // Matches only a TextView whose text equals text exactly and whose own visibility is
        // VISIBLE; the visibility of its ancestors is not checked. A null root fails both
        // instanceof tests and gives null.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                && root.getVisibility() == View.VISIBLE) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
