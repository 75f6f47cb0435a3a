package com.z28j.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.feel.webview.ReaderWebFragment;
import com.app.feel.webview.WebViewController;
import com.garralia.feel.R;
import com.meltera.downloader.DownloaderFragment;
import com.z28j.feel.history.HistoryFragment;
import com.z28j.feel.magsite.MagSiteFragment;
import com.z28j.feel.mark.MarkFragment;
import com.z28j.feel.player.FullScreenManager;
import com.z28j.feel.sitesettings.SiteConfigManager;
import com.z28j.feel.webapp.Browser;
import com.z28j.feel.webapp.WebAppHomeFragment;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.view.IOToast;
import com.z28j.theme.ThemeFragment;
import com.z28j.video.VideoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.z28j.feel.webapp.Browser.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links handed to the running browser's LinkDispatcher (or, for other apps' schemes, to a page's WebViewClient). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {
    private Browser b;

    @Before
    public void boot() throws Exception {
        b = Browser.start();
    }

    /**
     * Returns false for links that are not the dispatcher's, as the https and tel checks below
     * rely on.
     */
    private boolean dispatch(String link) {
        return b.activity.getLinkDispatcher().dispatch(link);
    }

    /** True when a TextView under view shows text containing part. */
    private static TextView showing(View view, String part) {
        // The match is on a substring, not the whole text, so a dialog line that holds the list
        // URL among other words is found. Hidden views count too, and the first match in
        // depth-first order is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = showing(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void everySqFormOpensItsPage() throws Exception {
        // Each pair is a link and the class expected on top. The book link carries an encoded URL
        // in category with an empty page, and bookshelf and videos both expect MarkFragment.
        Object[][] forms = {
                {"sq://bookmark", MarkFragment.class},
                {"sq://history", HistoryFragment.class},
                {"sq://downloads", DownloaderFragment.class},
                {"sq://theme", ThemeFragment.class},
                {"sq://discovery", WebAppHomeFragment.class},
                {"sq://book?page=&category=" + UrlUtils.encode("http://files.example/book/index.html"), ReaderWebFragment.class},
                {"sq://bookshelf", MarkFragment.class},
                {"sq://videos", MarkFragment.class},
        };
        for (Object[] form : forms) {
            assertTrue((String) form[0], dispatch((String) form[0]));
            // deliverStartedIntent passes the intent started by the dispatch back to the running
            // activity, and idling runs the work it posts, before the top page is read.
            b.deliverStartedIntent();
            shadowOf(Looper.getMainLooper()).idle();
            Object top = b.activity.getTopPage();
            assertTrue(form[0] + " opened " + top, ((Class<?>) form[1]).isInstance(top));
            // The opened page keeps the link it came from under KEY_URL.
            assertEquals(form[0], b.activity.getTopPage().getPageArgs().getString("KEY_URL"));
        }

        // an unknown host is the dispatcher's (sq scheme) but opens nothing
        assertTrue(dispatch("sq://nowhere"));
        // Only started activities are checked here, and none may follow the unknown host.
        assertNull(shadowOf(b.activity).getNextStartedActivity());
    }

    @Test
    public void sqVideoPlaysFullScreenInsteadOfOpeningAPage() throws Exception {
        assertTrue(dispatch("sq://video?video=" + UrlUtils.encode("http://files.example/clip.mp4") + "&title=Clip"));
        shadowOf(Looper.getMainLooper()).idle();
        // No activity is started, because the player is shown in this activity's window.
        assertNull(shadowOf(b.activity).getNextStartedActivity());
        assertTrue(FullScreenManager.getInstance().isShowing());
        assertNotNull(Browser.find(b.activity.getWindow().getDecorView(), VideoPlayerView.class));
        // FullScreenManager is reached through getInstance, so it is hidden here rather than left
        // showing.
        FullScreenManager.getInstance().hideCustomView();
    }

    @Test
    public void abpAndSubscribeLinksShowTheSubscribeDialog() throws Exception {
        // %s is filled in with the encoded list URL. The two forms differ only in how the link
        // starts.
        String[] links = {"abp:subscribe?location=%s&title=Extra",
                "https://subscribe.adblockplus.org/?location=%s&title=Extra"};
        for (int i = 0; i < links.length; i++) {
            // a list URL of its own, so it is not an already-subscribed list
            final String list = "http://filters.example/extra.txt?via=" + i;
            assertTrue(links[i], dispatch(String.format(links[i], Uri.encode(list))));
            // The wait also requires this loop's list URL in the dialog, so a dialog left from the
            // previous loop cannot satisfy it.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && showing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list) != null);
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull(showing(dialog, "Stub Extra List"));
            assertNotNull(showing(dialog, ResourceUtils.getString2(R.string.q6)));
            // Dismissed so that the next loop has to wait for a new dialog.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // other https links are not the dispatcher's
        assertFalse(dispatch("https://example.org/?location=x"));
    }

    @Test
    public void magsiteGoesThroughTheAppLinkRouter() {
        String link = "magsite:?xid=demo.gallery&pid=home";
        assertTrue(dispatch(link));
        // The intent carries the fragment class name under KEY_SUB_PAGE and the raw link in its
        // bundle.
        Intent page = shadowOf(b.activity).getNextStartedActivity();
        assertEquals(MagSiteFragment.class.getName(), page.getStringExtra("KEY_SUB_PAGE"));
        assertEquals(link, page.getBundleExtra("KEY_BUNDLE").getString("magsite"));
        // newIntent hands the intent back to the running activity, which opens the page.
        b.controller.newIntent(page);
        assertTrue(b.activity.getTopPage() instanceof MagSiteFragment);
    }

    @Test
    public void otherSchemesGoToIntentRouter() throws Exception {
        final WebViewController tab = b.home.getWebBrowser().getWebViewContext();
        b.home.getWebBrowser().loadUrl("http://example.org/page");
        // The WebView exists only after the load, so the test waits for it before reading its
        // client.
        waitUntil(() -> tab.getCurrentWebView2() != null);
        WebView view = tab.getCurrentWebView2();

        assertFalse(dispatch("tel:+15550100"));
        // The dispatcher refuses tel:, so the WebViewClient overrides the load and starts
        // ACTION_DIAL with the same data. The null that follows proves only one activity was
        // started.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:+15550100"));
        Intent dial = shadowOf(b.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());
        assertNull(shadowOf(b.activity).getNextStartedActivity());

        // the site's open-intent choice "ask": a prompt whose action opens the other app
        String appLink = "intent://open#Intent;scheme=demoapp;package=org.example.demo;end";
        // The flag and the model value are set on example.org, the host of the loaded page.
        SiteConfigManager.getInstance().setSiteFlag("example.org", SiteConfigManager.SITE_TYPE_OPENINTENT, true);
        SiteConfigManager.getInstance().getOpenIntentModel("example.org").setValue(1);
        try {
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, appLink));
            // The choice asks first, so nothing starts until the prompt's action is used.
            assertNull(shadowOf(b.activity).getNextStartedActivity());
            final IOToast.IOToastPanel prompt = Browser.find(b.activity.getWindow().getDecorView(), IOToast.IOToastPanel.class);
            // The message sits in child 0 and the action in child 1. The wait lets the prompt's
            // text be set before it is read.
            waitUntil(() -> ResourceUtils.getString(R.string.dt).contentEquals(((TextView) prompt.getChildAt(0)).getText()));
            assertEquals(ResourceUtils.getString(R.string.w), ((TextView) prompt.getChildAt(1)).getText().toString());
            prompt.getChildAt(1).performClick();
            // Clicking the action starts an intent aimed at the package named in the intent: link.
            Intent started = shadowOf(b.activity).getNextStartedActivity();
            assertNotNull(started);
            assertEquals("org.example.demo", started.getPackage());
        } finally {
            SiteConfigManager.getInstance().removeSite("example.org");
        }
    }
}
