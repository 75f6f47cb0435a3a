/*
 * Robolectric tests of the reader: turning a loaded page into a reader page, opening a book from
 * its catalog link, saving and restoring the reading position, adding the book to the bookshelf,
 * keeping the text zoom within bounds, and gating a theme and a font download on VIP status. Each
 * test starts the app with Browser.start and drives it by dispatching links, clicking views, or
 * calling the page's JavaScript interface objects directly as the page scripts would. It then
 * polls with Browser.waitUntil until the expected page, URL load or stored value appears. The
 * helpers webViews and loading find which WebView inside a reader fragment last loaded a given
 * URL, which is how the tests detect that a chapter or catalog opened. Account state is a shared
 * singleton, so the tests that sign in a VIP user clear the session at their end.
 */
package com.z28j.feel.catalog;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.app.Dialog;

import com.app.feel.webview.BaseWebView;
import com.app.feel.webview.ReaderWebFragment;
import com.app.feel.webview.WebViewController;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.MainPanelController;
import com.garralia.feel.R;
import com.z28j.account.AccountManager;
import com.z28j.common.FontManager;
import com.z28j.feel.js.ContextParserJsInterface;
import com.z28j.feel.mark.BookmarkManager;
import com.z28j.feel.webapp.Browser;
import com.z28j.gson.model.ReadingInfo;
import com.z28j.mango.util.UrlUtils;
import com.z28j.rpc.account.UserInfo;
import com.z28j.setting.BrowserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Base URL of the test book; the catalog and the chapters are built by appending file names,
     * e.g. BOOK + "ch1.html".
     */
    private static final String BOOK = "http://files.example/book/";

    /**
     * Depth-first, pre-order walk that adds every WebView under root to out. A WebView that is
     * also a ViewGroup is both added and descended into. It returns the same list it was given, so
     * callers can pass a fresh ArrayList inline.
     */
    private static List<WebView> webViews(View root, List<WebView> out) {
        if (root instanceof WebView) {
            out.add((WebView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                webViews(((ViewGroup) root).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Dispatches the link through the activity's link dispatcher, which is expected to start
     * another activity. It takes that Intent from the Robolectric shadow and builds a fresh
     * HomeActivity from it. It waits until the new activity's top page is a ReaderWebFragment and
     * returns that fragment.
     */
    private static ReaderWebFragment openBook(Browser b, String link) throws Exception {
        b.activity.getLinkDispatcher().dispatch(link);
        // getNextStartedActivity removes the intent from the shadow's queue, so each dispatch is
        // paired with exactly one read here.
        Intent intent = shadowOf(b.activity).getNextStartedActivity();
        // The reader lives in this new activity, not in the one the Browser was started with, so
        // the wait below polls this instance.
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getTopPage() instanceof ReaderWebFragment;
            }
        });
        return (ReaderWebFragment) activity.getTopPage();
    }

    @Test
    public void readerModeOpensTheCurrentPageInTheChosenMode() throws Exception {
        final Browser b = Browser.start();
        // The tab controller is captured before loading, so the waits can poll it for the WebView
        // that the load creates.
        final WebViewController tab = b.home.getWebBrowser().getWebViewContext();
        final String url = BOOK + "ch1.html";
        b.home.getWebBrowser().loadUrl(url);
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.getCurrentWebView2() != null;
            }
        });
        final BaseWebView page = tab.getCurrentWebView2();
        // Requests scroll reader mode. The wait that follows confirms that the injected script has
        // reached the page, by checking the last evaluated JavaScript, before the test feeds back
        // the script's answer.
        MainPanelController.injectReaderScript(tab, ReaderWebFragment.readerModeScroll, false);
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String js = shadowOf(page).getLastEvaluatedJavascript();
                return js != null && js.contains("SQ_PARSER_CONTEXT.setContextData");
            }
        });
        // the reader script's answer, as the page would give it
        ((ContextParserJsInterface) shadowOf(page).getJavascriptInterface("SQ_PARSER_CONTEXT")).setContextData(
                "{\"status\":2,\"contents\":[{\"pageTitle\":\"Chapter 1\",\"pageUrl\":\"" + url + "\",\"bodyHTML\":\"<p>One</p>\"}]}", url);
        // The reader opens on the same activity's page stack, unlike the link-driven path in
        // openBook.
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return b.activity.getTopPage() instanceof ReaderWebFragment;
            }
        });
        final ReaderWebFragment reader = (ReaderWebFragment) b.activity.getTopPage();
        // The page that was turned into reader mode becomes the reader's category URL, and the
        // mode requested at injection is kept.
        assertEquals(url, reader.categoryUrl);
        assertEquals(ReaderWebFragment.readerModeScroll, reader.readerMode);
        // The reader must then load the chapter URL itself in one of its own WebViews.
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading(reader, url) != null;
            }
        });
    }

    /**
     * Returns the first WebView under the reader's root whose last loaded URL equals url exactly,
     * or null. A URL that differs only in encoding or fragment does not match.
     */
    private static WebView loading(ReaderWebFragment reader, String url) {
        for (WebView view : webViews(reader.getRootView(), new ArrayList<WebView>())) {
            if (url.equals(shadowOf(view).getLastLoadedUrl())) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void bookFromItsCatalogOpensChaptersKeepsThePositionAndGoesOnTheShelf() throws Exception {
        final Browser b = Browser.start();
        final String catalog = BOOK + "index.html";
        // An empty page parameter and the URL-encoded catalog as category make the reader start
        // from the catalog rather than from a chapter.
        final String link = "sq://book?page=&category=" + UrlUtils.encode(catalog);
        final ReaderWebFragment reader = openBook(b, link);
        assertEquals(catalog, reader.pageUrl);
        // The catalog is loaded in a hidden WebView of the reader; its JavaScript interface
        // receives the chapter list below.
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading(reader, catalog) != null;
            }
        });

        // the catalog script's answer in the hidden catalog page: the first chapter opens
        ((ContextParserJsInterface) shadowOf(loading(reader, catalog)).getJavascriptInterface("SQ_PARSER_CONTEXT")).setContextData(
                "{\"firstPageURL\":\"" + catalog + "\",\"firstPageTitle\":\"The Stand-in Book\",\"chapterModelList\":[{\"pageURL\":\""
                        + catalog + "\",\"chapterModelList\":[{\"chapterTitle\":\"Chapter 1\",\"href\":\"" + BOOK
                        + "ch1.html\"},{\"chapterTitle\":\"Chapter 2\",\"href\":\"" + BOOK + "ch2.html\"}]}]}", catalog);
        // With no saved position, the reader opens the first chapter in the list, ch1.
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading(reader, BOOK + "ch1.html") != null;
            }
        });

        // the reader page reports the chapter in view; the position is saved within 10 s
        ContextParserJsInterface readerPage = (ContextParserJsInterface) shadowOf(reader.webView.getCurrentWebView2())
                .getJavascriptInterface("SQ_PARSER_CONTEXT");
        // Reports ch2 as the chapter in view, while ch1 is the one loaded.
        readerPage.callNativeFunction("EVENT_REACH_CHAPTER", "{\"chapterUrl\":\"" + BOOK + "ch2.html\",\"chapterTitle\":\"Chapter 2\",\"pageTitle\":\"Chapter 2\"}");
        // Advances the main looper clock by 11 s, one second past the save delay, so the delayed
        // save runs.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reading info is keyed by the catalog URL, so the saved currentPageUrl must be
                // the reported ch2.
                ReadingInfo info = BookLinks.loadReadingInfo(catalog, null);
                return info != null && (BOOK + "ch2.html").equals(info.currentPageUrl);
            }
        });
        // A URL that was never read has no reading info, so the position is stored per book and
        // not globally.
        assertNull(BookLinks.loadReadingInfo(BOOK + "other.html", null));

        // add to bookshelf: a bookmark in the bookshelf folder, titled after the book
        reader.getRightButton().listener.onClick(null);
        // The right button's listener is called with a null view. MarksTest.click then presses the
        // dialog text of R.string.hf and throws if that text is absent.
        com.z28j.feel.mark.MarksTest.click(ShadowDialog.getLatestDialog(), R.string.hf);
        // The bookmark URL is derived from the catalog alone (null page), so it matches whichever
        // chapter is open.
        final String bookUrl = BookLinks.buildBookUrl(null, catalog);
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BookmarkManager.getInstance().findByUrl(bookUrl) != null;
            }
        });
        assertEquals(BookLinks.getBookshelfTag(), BookmarkManager.getInstance().findByUrl(bookUrl).getPath());
        // The title comes from the catalog data's firstPageTitle, not from the chapter titles.
        assertEquals("The Stand-in Book", BookmarkManager.getInstance().findByUrl(bookUrl).getTitle());

        // opening the book again goes back to chapter 2
        final ReaderWebFragment again = openBook(b, link);
        // Reopening the same link must load ch2, the saved position, instead of the first chapter
        // ch1.
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading(again, BOOK + "ch2.html") != null;
            }
        });

        // the chapter bar knows the catalog's chapters now: "previous" from chapter 2 opens chapter 1
        ((ContextParserJsInterface) shadowOf(again.webView.getCurrentWebView2()).getJavascriptInterface("SQ_PARSER_CONTEXT"))
                .callNativeFunction("EVENT_REACH_CHAPTER", "{\"chapterUrl\":\"" + BOOK + "ch2.html\",\"chapterTitle\":\"Chapter 2\",\"pageTitle\":\"Chapter 2\"}");
        // The chapter event is sent again to the new fragment's page, and idle runs the posted
        // main-thread work before the click, so the chapter bar has a current chapter.
        shadowOf(Looper.getMainLooper()).idle();
        // The button is looked up in the host activity's view tree, not under the fragment root.
        again.getHostActivity().findViewById(R.id.gc).performClick();
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading(again, BOOK + "ch1.html") != null;
            }
        });
    }

    @Test
    public void fontSizeStaysBetween70And170() throws Exception {
        Browser b = Browser.start();
        // The panel is built directly on the activity without being attached to a page.
        ReaderPanelView panel = new ReaderPanelView(b.activity);
        for (int i = 0; i < 15; i++) {
            panel.findViewById(R.id.gn).performClick();
        }
        assertEquals(70, (int) BrowserSettings.readerTextZoom.getValue());
        for (int i = 0; i < 15; i++) {
            panel.findViewById(R.id.go).performClick();
        }
        assertEquals(170, (int) BrowserSettings.readerTextZoom.getValue());
    }

    @Test
    public void vipThemeAsksNonVipUsersAndAppliesForVip() throws Exception {
        final Browser b = Browser.start();
        // Here the book is opened by its chapter URL with an empty category.
        ReaderWebFragment reader = openBook(b, "sq://book?page=" + UrlUtils.encode(BOOK + "ch1.html") + "&category=");
        // The swatch views are children of R.id.gr, in the order of the themes.
        ViewGroup swatches = reader.getHostActivity().findViewById(R.id.gr);
        // the third theme of reader_config (green) is for VIP members
        AccountManager.getInstance().clearSession();
        // Signed out, the VIP swatch shows a dialog and leaves the theme unchanged.
        swatches.getChildAt(2).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse("green".equals(BrowserSettings.readerTheme.getValue()));
        // A non-VIP swatch applies immediately even while signed out.
        swatches.getChildAt(1).performClick();
        assertEquals("sepia", BrowserSettings.readerTheme.getValue());

        // Setting an account with is_vip true is enough for the same swatch click to apply "green"
        // now.
        UserInfo vip = new UserInfo();
        vip.setId(7);
        vip.setIs_vip(true);
        AccountManager.getInstance().setAccount("test-session", vip);
        swatches.getChildAt(2).performClick();
        assertEquals("green", BrowserSettings.readerTheme.getValue());
        // Signed out again so that later tests do not inherit the VIP session.
        AccountManager.getInstance().clearSession();
    }

    /** The action label of the font's row in the font dialog (null before the rows arrive). */
    private static com.z28j.mango.view.TextViewStyle fontButton(Dialog dialog, String id) {
        // Finds the first CustomViewListView in the dialog and scans its adapter rows for one
        // whose extra is a FontModel with the given id. It returns that row's ExtraItemModel
        // title. If there is no list yet the loop does not run and the result is null, which lets
        // callers poll.
        com.z28j.mango.listview.custom.CustomViewListView list = Browser.find(dialog.getWindow().getDecorView(),
                com.z28j.mango.listview.custom.CustomViewListView.class);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            com.z28j.mango.listview.ListItem row = list.getAdapter().getModelAt(i);
            if (row.extra instanceof com.z28j.gson.model.FontConfig.FontModel
                    && id.equals(((com.z28j.gson.model.FontConfig.FontModel) row.extra).id)) {
                return ((com.z28j.mango.listview.custom.ExtraItemModel) row.data).title;
            }
        }
        return null;
    }

    /**
     * Only the "mono" row is checked; contentEquals compares the label's CharSequence text with
     * the expected string.
     */
    private static boolean labelled(FontListDialog fonts, String text) {
        com.z28j.mango.view.TextViewStyle button = fontButton(fonts, "mono");
        return button != null && text.contentEquals(button.text);
    }

    @Test
    public void fontsAskNonVipUsersAndDownloadFromTheStandInForVip() throws Exception {
        Browser b = Browser.start();
        AccountManager.getInstance().clearSession();
        final FontListDialog fonts = new FontListDialog(b.activity);
        fonts.show();
        final String download = b.activity.getString(R.string.js, "250 KB");
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return labelled(fonts, download);
            }
        });
        // Signed out, a click opens some other dialog (identity compare against the font dialog)
        // and downloads nothing.
        fontButton(fonts, "mono").clickListener.onClick(null);
        assertTrue(ShadowDialog.getLatestDialog() != fonts);
        assertFalse(FontManager.isFontDownloaded(FontManager.findFontById("mono")));

        UserInfo vip = new UserInfo();
        vip.setId(8);
        vip.setIs_vip(true);
        AccountManager.getInstance().setAccount("test-session", vip);
        // As VIP, the same click starts the download; the label changes to R.string.ve once it
        // completes.
        fontButton(fonts, "mono").clickListener.onClick(null);
        final String use = b.activity.getString(R.string.ve);
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return labelled(fonts, use);
            }
        });
        // A downloaded file of more than 100000 bytes shows that real content arrived.
        assertTrue(FontManager.fontFile("mono").length() > 100000);
        // Once downloaded, a further click selects the font and stores its id in readerFont.
        fontButton(fonts, "mono").clickListener.onClick(null);
        assertEquals("mono", BrowserSettings.readerFont.getValue());
        AccountManager.getInstance().clearSession();
    }
}
