/*
 * Checks rules of the mag-site layer under Robolectric: manifest validation and page lookup,
 * unpacking of packages, refusal of older versions, reporting of failed downloads, repeated update
 * checks, the event queue between a page docker and its script, and the split between private and
 * shared caches. Each test starts from the state MagSiteTesting.resetProcessState leaves, so the
 * singletons AppLinkRouter, CenterIndexLoader and AppInstaller carry nothing over from an earlier
 * test. Tests that use the package centre call StubServer.start first and block in
 * MagSiteTesting.waitUntil until an asynchronous callback has fired. The helpers pageOf, dockerOf
 * and webViewOf reach a page's docker, its WebView and the "magsite" JavaScript interface by
 * reflection.
 */
package com.z28j.magsite;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.z28j.magsite.cache.AppInstaller;
import com.z28j.magsite.cache.AppLinkRouter;
import com.z28j.magsite.cache.CenterIndexLoader;
import com.z28j.magsite.pagedocker.BasePageDocker;
import com.z28j.magsite.pagedocker.dockerslot.GridDockerSlot;
import com.z28j.magsite.reactmodel.CenterIndexModel;
import com.z28j.magsite.reactmodel.CenterIndexVersion;
import com.z28j.magsite.reactmodel.GridReactPageModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.magsite.reactpage.GridReactPageView;
import com.z28j.magsite.reactpage.ReactPageView;
import com.z28j.magsite.util.PageModelValidator;
import com.z28j.mango.util.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the mag-site jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MagSiteRulesTest {
    /**
     * Describes the app "demo.rules" with two pages. The first is a grid page "home" whose src is
     * grid.js and whose launcher lists one site. The second is a list page "plain" with neither
     * src nor launcher.
     */
    private static final String MANIFEST = "{'xid':'demo.rules','version':3,'version_name':'3.0','name':'Rules',"
            + "'ReactPage':[{'type':'grid','pid':'home','src':'grid.js','launcher':{'name':'Rules','sites':"
            + "[{'n':'One','u':'http://centers.example/sites/picks.html'}]}},{'type':'list','pid':'plain'}]}";
    /**
     * Turns every single quote into a double quote so the text is JSON, e.g. {'xid':'demo.rules'}
     * becomes {"xid":"demo.rules"}; tests parse this again whenever they need an unchanged model.
     */
    private static final String MANIFEST_JSON = MANIFEST.replace('\'', '"');

    @Before
    public void setUp() throws Exception {
        // Clears router apps, update checks in progress and installed packages, so another test's
        // leftovers cannot change the result.
        MagSiteTesting.resetProcessState();
    }

    @Test
    public void manifestValidation() throws Exception {
        // The validator is given this folder's absolute path as the place the package was unpacked
        // to.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unpacked");
        dir.mkdirs();
        MagSiteAppModel app = JsonUtils.fromJson(MANIFEST_JSON, MagSiteAppModel.class);
        // the page's src must be a file in the unpacked folder
        assertFalse(PageModelValidator.isValidAppInDir(app, dir.getAbsolutePath()));
        // A directory named grid.js is not enough: src must name a regular file, so this check
        // still fails.
        new File(dir, "grid.js").mkdir();
        assertFalse(PageModelValidator.isValidAppInDir(app, dir.getAbsolutePath()));
        new File(dir, "grid.js").delete();
        new FileWriter(new File(dir, "grid.js")).append("magsite.setTitle('x');").close();
        assertTrue(PageModelValidator.isValidAppInDir(app, dir.getAbsolutePath()));

        // Each later case changes one field of an otherwise valid model while grid.js exists, so a
        // false result comes from that field alone: a page without type, an empty version_name, or
        // no pages at all.
        app.ReactPage[1].type = null;
        assertFalse(PageModelValidator.isValidAppInDir(app, dir.getAbsolutePath()));
        // Parsing again restores the type removed above before the next case.
        app = JsonUtils.fromJson(MANIFEST_JSON, MagSiteAppModel.class);
        app.version_name = "";
        assertFalse(PageModelValidator.isValidAppInDir(app, dir.getAbsolutePath()));
        app = JsonUtils.fromJson(MANIFEST_JSON, MagSiteAppModel.class);
        app.ReactPage = new GridReactPageModel[0];
        assertFalse(PageModelValidator.isValidAppInDir(app, dir.getAbsolutePath()));

        // typed pages; an unknown pid falls back to the first page with a launcher
        app = JsonUtils.fromJson(MANIFEST_JSON, MagSiteAppModel.class);
        // setReactPage replaces the parsed pages with typed models, so page 0 (type grid) becomes
        // a GridReactPageModel; pageOf relies on the same step before its cast.
        app.setReactPage();
        assertTrue(app.ReactPage[0] instanceof GridReactPageModel);
        // "plain" matches page 1 by pid; "nope" matches no page and gets page 0, the only one with
        // a launcher.
        assertSame(app.ReactPage[1], AppLinkRouter.getInstance().findReactPage(app, "plain"));
        assertSame(app.ReactPage[0], AppLinkRouter.getInstance().findReactPage(app, "nope"));
    }

    @Test
    public void aPackageWithoutFolderEntriesUnpacks() throws Exception {
        File pkg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flat.magsite");
        // The zip holds a single file entry, js/grid.js, and no separate js/ entry, so extractZip
        // has to create the js folder itself before writing the file.
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(pkg));
        zip.putNextEntry(new java.util.zip.ZipEntry("js/grid.js"));
        zip.write("magsite.setTitle('x');".getBytes("UTF-8"));
        zip.close();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flat");
        assertTrue(com.z28j.mango.util.ZipUtils.extractZip(pkg, dir));
        assertTrue(new File(dir, "js/grid.js").isFile());
    }

    @Test
    public void anOlderVersionIsRefusedOnceANewerOneIsInstalled() throws Exception {
        StubServer.start();
        // Installs version 2 of demo.gallery first, then downloads version 1 from the centre into
        // the cache and installs it from that file.
        MagSiteTesting.installFromCentre("demo.gallery", 2);
        File pkg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.magsite");
        assertTrue(com.z28j.mango.net.HttpUtil.downloadFile(
                MagSiteTesting.CENTRE + "/demo.gallery/1.magsite", pkg, null));
        // error[0] stays 0 until a callback fires; onError stores the code and onInstalled stores
        // -1, so either outcome ends the wait below.
        final int[] error = {0};
        AppInstaller.getInstance().installLocal(pkg, new AppInstaller.InstallCallback() {
            public void onError(int errcode) {
                error[0] = errcode;
            }

            public void onDownloaded() {
            }

            public void onInstallStart() {
            }

            public void onInstalled() {
                error[0] = -1;
            }

            public void onStart() {
            }

            public void onProgress(long p, long in) {
            }
        });
        MagSiteTesting.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return error[0] != 0;
            }
        });
        // Installing version 1 must end in onError with code 6, not in onInstalled.
        assertEquals(6, error[0]);
        // After the refusal, both the installed list and the router still report version 2.
        assertEquals(2, AppInstaller.getInstance().loadInstalled().installed[0].version);
        assertEquals(2, AppLinkRouter.getInstance().getApp("demo.gallery").version);
    }

    @Test
    public void aPackageThatFailsToDownloadIsReportedAsAnError() throws Exception {
        StubServer.start();
        // A version entry holding only version = 9 is passed as the version to download; the test
        // expects that download to fail.
        CenterIndexVersion missing = new CenterIndexVersion();
        missing.version = 9;
        // result stays null until a callback fires, so the wait ends on either onError or
        // onDownloaded and the assert tells the two apart.
        final String[] result = {null};
        AppInstaller.getInstance().download(null, "demo.gallery", MagSiteTesting.CENTRE, missing,
                new AppInstaller.InstallCallback() {
            public void onError(int errcode) {
                result[0] = "error";
            }

            public void onDownloaded() {
                result[0] = "downloaded";
            }

            public void onInstallStart() {
            }

            public void onInstalled() {
            }

            public void onStart() {
            }

            public void onProgress(long p, long in) {
            }
        });
        MagSiteTesting.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertEquals("error", result[0]);
    }

    @Test
    public void aSecondUpdateCheckAfterTheFirstHasEndedStillFindsTheUpdate() throws Exception {
        StubServer.start();
        // A model with only xid and version 1 is enough for the check; the centre is expected to
        // offer version 2.
        MagSiteAppModel app = new MagSiteAppModel();
        app.xid = "demo.gallery";
        app.version = 1;
        // Runs the same check twice, each round waiting for its own answer, so the second check
        // starts only after the first has ended.
        for (int i = 0; i < 2; i++) {
            // A fresh holder per round: 0 means no answer yet, -1 incompatible, -2 up to date, and
            // any other value is the version offered.
            final long[] found = {0};
            CenterIndexLoader.getInstance().checkUpdate(app, null, new CenterIndexLoader.UpdateCallback() {
                public void onIncompatible() {
                    found[0] = -1;
                }

                public void onUpdateAvailable(CenterIndexModel index, CenterIndexVersion ver) {
                    found[0] = ver.version;
                }

                public void onUpToDate() {
                    found[0] = -2;
                }
            }, false);
            MagSiteTesting.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return found[0] != 0;
                }
            });
            // The message names the round, so a failure shows whether the first or the second
            // check missed version 2.
            assertEquals("check " + (i + 1), 2, found[0]);
        }
    }

    @Test
    public void eventsWaitInTheQueueUntilTheScriptSubscribes() throws Exception {
        GridReactPageView page = pageOf(JsonUtils.fromJson(MANIFEST_JSON, MagSiteAppModel.class));
        BasePageDocker docker = dockerOf(page);
        // The shadow of the docker's WebView records the last script evaluated in it, and the
        // interface registered as "magsite" is the slot the page's script calls.
        ShadowWebView web = shadowOf(webViewOf(docker));
        GridDockerSlot slot = (GridDockerSlot) web.getJavascriptInterface("magsite");

        // Both events are raised before the script has subscribed to any, so nothing may reach the
        // WebView yet.
        docker.emitEvent("onLoad");
        docker.onLoadMore();
        assertNull(web.getLastEvaluatedJavascript());

        // Subscribing to onLoadMore delivers the waiting onLoadMore once the main looper has run;
        // onLoad stays queued until its own subscription below.
        slot.subEvent("{\"event\":\"onLoadMore\"}");
        idle();
        assertEquals("if(DockerEvent!=null){DockerEvent.emit('onLoadMore',null);}", web.getLastEvaluatedJavascript());

        slot.subEvent("{\"event\":\"onLoad\"}");
        idle();
        assertEquals("if(DockerEvent!=null){DockerEvent.emit('onLoad',null);}", web.getLastEvaluatedJavascript());

        // subscribed events go out at once; after unsubscribing they wait again
        docker.emitEventWithData("onLoad", Collections.singletonMap("page", 2));
        // With onLoad subscribed, the event goes out during the call itself without idling, and
        // its data map is written as JSON, here {"page":2}.
        assertEquals("if(DockerEvent!=null){DockerEvent.emit('onLoad',{\"page\":2});}", web.getLastEvaluatedJavascript());
        slot.unSubEvent("{\"event\":\"onLoad\"}");
        idle();
        docker.emitEventWithData("onLoad", Collections.singletonMap("page", 3));
        // The page 3 event is held back after unsubscribing, so the last script is still the one
        // with page 2.
        assertEquals("if(DockerEvent!=null){DockerEvent.emit('onLoad',{\"page\":2});}", web.getLastEvaluatedJavascript());
    }

    @Test
    public void privateCachesAreNamedAfterTheAppAndCannotReachTheSharedOne() throws Exception {
        MagSiteAppModel app = JsonUtils.fromJson(MANIFEST_JSON, MagSiteAppModel.class);
        GridDockerSlot slot = (GridDockerSlot) shadowOf(webViewOf(dockerOf(pageOf(app))))
                .getJavascriptInterface("magsite");
        Context context = RuntimeEnvironment.getApplication();

        // The private value goes to the SharedPreferences named after the app's xid, demo.rules,
        // and the public one to the store named MAGSITE_GLOABLE_SP; each getter reads back its own
        // store.
        slot.setPrivateCache("seen", "4");
        slot.setPublicCache("seen", "9");
        assertEquals("4", context.getSharedPreferences("demo.rules", 0).getString("seen", null));
        assertEquals("9", context.getSharedPreferences("MAGSITE_GLOABLE_SP", 0).getString("seen", null));
        assertEquals("4", slot.getPrivateCache("seen", "0"));
        assertEquals("9", slot.getPublicCache("seen", "0"));

        // an app named like the shared store gets no private cache at all
        app.xid = "MAGSITE_GLOABLE_SP";
        // A new page is built for the renamed app: its private write is dropped, its private read
        // returns the default "0", and the shared value 9 written above stays as it was.
        GridDockerSlot sneaky = (GridDockerSlot) shadowOf(webViewOf(dockerOf(pageOf(app))))
                .getJavascriptInterface("magsite");
        sneaky.setPrivateCache("seen", "1");
        assertEquals("0", sneaky.getPrivateCache("seen", "0"));
        assertEquals("9", context.getSharedPreferences("MAGSITE_GLOABLE_SP", 0).getString("seen", null));
    }

    // ---------------------------------------------------------------------------------------

    private static GridReactPageView pageOf(MagSiteAppModel app) {
        // Builds a grid page for the app's first page inside a freshly set-up Activity;
        // setReactPage must run first or the cast of ReactPage[0] fails. Setting the page as
        // content view attaches it to the activity.
        app.setReactPage();
        Activity activity = Robolectric.setupActivity(Activity.class);
        GridReactPageView page = new GridReactPageView(activity, app, (GridReactPageModel) app.ReactPage[0], null);
        activity.setContentView(page);
        return page;
    }

    static BasePageDocker dockerOf(ReactPageView page) throws Exception {
        // Reads the private docker field declared on ReactPageView; the page may be any subclass
        // such as GridReactPageView.
        Field field = ReactPageView.class.getDeclaredField("docker");
        field.setAccessible(true);
        return (BasePageDocker) field.get(page);
    }

    static WebView webViewOf(BasePageDocker docker) throws Exception {
        // Reads the private webView field declared on BasePageDocker, the view whose evaluated
        // scripts the event test inspects.
        Field field = BasePageDocker.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(docker);
    }

    static void idle() {
        // Runs the tasks queued on the main looper; the tests idle after subEvent and unSubEvent
        // before checking their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
