/*
 * Runs an in-app book reader with three stacked web views: a category loader, a chapter store and
 * a reader WebView that shows an HTML template driven by page script. onViewReady works out the
 * book and category URLs and calls loadChapter, which loads the template and feeds the start URL
 * to the store. The category callback then either starts the first chapter or hands the store a
 * flat chapter list. Store updates are merged into the shared chapters array and rendered by
 * script, which reports back through callNativeFunction. Reading progress is saved through
 * scheduleLoad and saveReadingInfo, throttled by lastLoadTime and loadPending, and reader themes
 * are applied both to the page body class and to the host activity colors.
 */
package com.app.feel.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.z28j.account.AccountDialogs;
import com.z28j.account.AccountManager;
import com.z28j.db.dao.Mark;
import com.garralia.feel.R;
import com.z28j.feel.catalog.BookLinks;
import com.z28j.feel.catalog.CategoryLoader;
import com.z28j.feel.catalog.ChapterListPage;
import com.z28j.feel.catalog.FontListDialog;
import com.z28j.feel.catalog.ReaderPanelView;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.js.ContextParserJsInterface;
import com.z28j.feel.mark.BookmarkManager;
import com.z28j.feel.mark.MarkFragment;
import com.z28j.gson.model.CategoryModel;
import com.z28j.gson.model.ReaderConfig;
import com.z28j.gson.model.ReaderEvent;
import com.z28j.gson.model.ReaderModel;
import com.z28j.gson.model.ReadingInfo;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.frame.ActionButton;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.setting.BrowserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ReaderWebFragment extends PageFragment {
    /**
     * Static and not final, so it can be changed at runtime; readerMode copies it when each
     * fragment is created, so a later change affects only fragments created afterwards.
     */
    public static int defaultReaderMode;
    /**
     * The selected mode is sent to the page script in the EVENT_INIT reply.
     */
    public static int readerModeScroll = 1;
    public static int readerModePaged = 2;

    /**
     * When empty, getPageUrl falls back to the category model's firstPageURL.
     */
    public String pageUrl;
    public String categoryUrl;
    public String chapterUrl;
    public String chapterTitle;
    public String pageTitle;
    /**
     * Serialized ReaderModel passed to readerModelStore.loadData; loadChapter fills it from saved
     * reading info only while it is still null.
     */
    public String chaptersJson;
    /**
     * Created in the constructor, so it exists before createContentView attaches it to the host
     * activity.
     */
    public WebViewController webView;
    private ChapterListPage readerModelStore;
    private CategoryLoader categoryProvider;
    private ReaderPanelView readerView;
    /**
     * Merged chapter list, rebuilt under the fragment's lock in mergeChapters and set to null when
     * the category model has a firstPageURL.
     */
    private CategoryModel.ItemModel[] chapters;
    /**
     * Cached reader theme; loadTheme fills it only while null, and applyTheme(ReaderTheme) clears
     * it so the next lookup reads the saved setting again.
     */
    private ReaderConfig.ReaderTheme theme;
    /**
     * Set by the page script's EVENT_REVERSE_CHAPTERS and passed to the panel in reloadReader.
     */
    private boolean reverseChapters;
    /**
     * Time of the last progress save; scheduleLoad compares against it to throttle saves.
     */
    private long lastLoadTime;
    /**
     * Set by scheduleLoad and cleared by saveReadingInfo, so when several delayed saves are queued
     * only the first one that runs does any work.
     */
    private boolean loadPending;
    /**
     * Cached bookmark title, preferred over every other source in getDisplayTitle.
     */
    private String markTitle;
    private boolean loaded = false;

    public int readerMode = defaultReaderMode;


    public ReaderWebFragment() {
        // Starting the clock now means a first scheduleLoad(10000) within ten seconds of creation
        // is deferred rather than saved at once.
        lastLoadTime = System.currentTimeMillis();
        loadPending = false;
        markTitle = null;
        webView = new WebViewController();
    }

    /**
     * Most callbacks only forward to the base listener; the ones with extra work are page finish,
     * link loads and touch.
     */
    private WebViewListener webListener = new WebViewListener() {
        @Override
        public void onHistoryChanged(String urlTitle) {
            super.onHistoryChanged(urlTitle);
        }

        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
        }

        @Override
        public void onScrollChanged(int oldX, int oldY, int currentX, int currentY) {
            super.onScrollChanged(oldX, oldY, currentX, currentY);
        }

        @Override
        public void onUrlChanged(String url) {
            super.onUrlChanged(url);
        }

        @Override
        public void onPageStarted(String url, Bitmap icon, String title) {
            super.onPageStarted(url, icon, title);
        }

        @Override
        public void onPageFinished(String url, String title) {
            super.onPageFinished(url, title);
            setShadowShown(true);
            // Reapplies the saved text zoom after each load so the page matches the setting even
            // if it changed after createContentView.
            webView.getSettings().setTextZoom(BrowserSettings.readerTextZoom.getValue());
        }

        @Override
        public void onLoadWithHeaders(String url, Map<String, String> additionalHttpHeaders) {
            super.onLoadWithHeaders(url, additionalHttpHeaders);
            // A load that carries extra headers is not shown in the reader; it opens in a new
            // single-page fragment pushed on top.
            SingleWebFragment singlePage = new SingleWebFragment();
            singlePage.loadUrl(url);
            singlePage.setUseWebTitle(true);
            pushPage(singlePage);
        }

        @Override
        public boolean onUrlOverride(WebView view, String urlRaw) {
            // Every intercepted navigation opens in a separate page, and returning true keeps the
            // reader WebView on its own template.
            SingleWebFragment singlePage = new SingleWebFragment();
            singlePage.loadUrl(urlRaw);
            singlePage.setUseWebTitle(true);
            pushPage(singlePage);
            return true;
        }

        @Override
        public void onTouchDown(MotionEvent ev) {
            super.onTouchDown(ev);
            // Taps while fullscreen do not toggle the reader chrome.
            if (webView.isFullscreen()) {
                return;
            }
            // isDarkMode reports whether the action bar is shown, so a tap flips it: with the bar
            // shown, refresh(false) hides it and shows the bottom panel, and the next tap reverses
            // that.
            refresh(!isDarkMode());
        }
    };

    /**
     * Returns null when the loader or its category model is not available yet.
     */
    private String getFirstPageTitle() {
        if (categoryProvider != null) {
            CategoryModel model = categoryProvider.registerContextListener();
            return model != null ? model.firstPageTitle : null;
        }
        return null;
    }

    /**
     * The bookmark key is built from the page URL when there is one, otherwise from the category
     * URL; an empty key means nothing can be bookmarked.
     */
    private void markCurrentPage() {
        String bookUrl;
        if (!TextUtils.isEmpty(getPageUrl())) {
            bookUrl = BookLinks.buildBookUrl(null, getPageUrl());
        } else {
            bookUrl = BookLinks.buildBookUrl(categoryUrl, null);
        }
        if (StringUtils.isEmpty(bookUrl)) {
            return;
        }
        // Shows the action bar and hides the panel before the editor opens.
        refresh(true);
        // After the editor, the mark is looked up again; if one now exists for bookUrl its title
        // is cached so the page title follows the bookmark name.
        MarkFragment.showNewMarkEditor(getDisplayTitle(), bookUrl, BookLinks.getBookshelfTag(), new Callable() {
            @Override
            public Object call() {
                Mark mark = BookmarkManager.getInstance().findByUrl(bookUrl);
                if (mark != null) {
                    markTitle = mark.getTitle();
                    BookLinks.showBookshelfToast();
                    titleOrDefault();
                }
                return null;
            }
        });
    }

    /**
     * Subscribed in createContentView; pushes the saved font into the page and refreshes the font
     * label on the panel.
     */
    private EventListener fontChangeListener = new EventListener() {
        @Override
        public void onEvent(String event, Object arg) {
            setFontFamily(BrowserSettings.readerFont.getValue());
            if (readerView != null) {
                readerView.updateFontName();
            }
        }
    };

    private CategoryLoader.Callback categoryListener = new CategoryLoader.Callback() {

        @Override
        public void onCategoryLoaded(CategoryModel model) {
            // While the store has no current URL nothing is being read yet, so the category only
            // picks the start: the first item, in page order, with both a title and an href. If no
            // item qualifies, nothing is loaded and no chapters are stored.
            if (readerModelStore != null && StringUtils.isEmpty(readerModelStore.getCurrentUrl())) {
                if (model != null && model.chapterModelList != null && model.chapterModelList.length > 0) {
                    for (CategoryModel.ChapterPageModel pageModel : model.chapterModelList) {
                        if (pageModel.chapterModelList != null && pageModel.chapterModelList.length > 0) {
                            for (CategoryModel.ItemModel item : pageModel.chapterModelList) {
                                if (!TextUtils.isEmpty(item.chapterTitle) &&
                                        !TextUtils.isEmpty(item.href)) {
                                    final String href = item.href;
                                    // loadChapter drives the reader web view, so it is posted to
                                    // the UI thread; the return stops the search after the first
                                    // match.
                                    AppContext.postToUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadChapter(href);
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                    }
                }
                return;
            }
            // The store already shows a chapter, so it gets the flattened category list, and the
            // title is refreshed because the category may now give a first-page title.
            readerModelStore.setChapters(collectChapters(model));
            AppContext.postToUi(new Runnable() {
                @Override
                public void run() {
                    titleOrDefault();
                }
            });
        }
    };

    /**
     * Flattens the category pages in order, keeping only items with a non-empty title and href; a
     * null or empty model gives an empty array. Example: pages [[a, b without href], [c]] give [a,
     * c].
     */
    private CategoryModel.ItemModel[] collectChapters(CategoryModel model) {
        List<CategoryModel.ItemModel> module = new ArrayList<>();
        if (model != null && model.chapterModelList != null && model.chapterModelList.length > 0) {
            for (CategoryModel.ChapterPageModel pageModel : model.chapterModelList) {
                if (pageModel.chapterModelList != null && pageModel.chapterModelList.length > 0) {
                    for (CategoryModel.ItemModel item : pageModel.chapterModelList) {
                        if (!TextUtils.isEmpty(item.chapterTitle) &&
                                !TextUtils.isEmpty(item.href)) {
                            module.add(item);
                        }
                    }
                }
            }
        }
        return module.toArray(new CategoryModel.ItemModel[module.size()]);
    }

    private ChapterListPage.Listener readerListener = new ChapterListPage.Listener() {
        @Override
        public void onReaderUpdated(ReaderModel model) {
            mergeChapters();
            AppContext.postToUi(new Runnable() {
                @Override
                public void run() {
                    // When the merge produced a list, the store and panel are updated;
                    // renderContent runs either way so the script draws the new content.
                    if (chapters != null) {
                        readerModelStore.setChapters(chapters);
                        reloadReader();
                    }
                    renderContent();
                }
            });
        }
    };

    /**
     * Rebuilds chapters from the store's loaded contents. On the first run the contents become the
     * list. Later, the old items before the first loaded URL are kept, all loaded contents follow,
     * and the old tail is appended only when the loaded items matched the old list one by one.
     * Example: old [A,B,C,D], loaded [B,C] give prefix [A], index 1→2→3, then D is appended:
     * [A,B,C,D]. Loaded [B,X] set the index to -1 at X and give [A,B,X].
     */
    private void mergeChapters() {
        synchronized (ReaderWebFragment.this) {
            CategoryModel model = categoryProvider.registerContextListener();
            // A category with a firstPageURL clears the merged list, so the readerListener leaves
            // the store's own chapters alone.
            if (model != null && !StringUtils.isEmpty(model.firstPageURL)) {
                chapters = null;
                return;
            }
            ReaderModel reader = readerModelStore.registerContextListener();
            // Nothing to merge until the store has loaded at least one content item.
            if (reader == null) return;
            if (reader.contents == null || reader.contents.length == 0) return;
            if (chapters == null || chapters.length == 0) {
                CategoryModel.ItemModel[] result = new CategoryModel.ItemModel[reader.contents.length];
                int index = 0;
                for (ReaderModel.ReaderContentModel content : reader.contents) {
                    CategoryModel.ItemModel item = new CategoryModel.ItemModel();
                    item.href = content.pageUrl;
                    item.chapterTitle = content.pageTitle;
                    result[index++] = item;
                }
                chapters = result;
            } else {
                // A loaded model whose first item has no URL cannot be placed in the old list, so
                // the old list is kept.
                String startUrl = reader.contents[0].pageUrl;
                if (StringUtils.isEmpty(startUrl)) return;
                List<CategoryModel.ItemModel> prefix = new ArrayList<>();
                int chapterIndex = 0;
                for (CategoryModel.ItemModel item : chapters) {
                    // If the start URL is never found, the prefix is the whole old list and
                    // chapterIndex ends equal to its length, so the loaded items are appended and
                    // no tail follows.
                    if (StringUtils.isSameUrl(item.href, startUrl)) {
                        break;
                    }
                    prefix.add(item);
                    chapterIndex++;
                }
                for (ReaderModel.ReaderContentModel content : reader.contents) {
                    CategoryModel.ItemModel item = new CategoryModel.ItemModel();
                    item.href = content.pageUrl;
                    item.chapterTitle = content.pageTitle;
                    prefix.add(item);
                    // Once matching has failed (-1) or passed the end of the old list, the
                    // remaining loaded items are simply appended.
                    if (chapterIndex < 0 || chapterIndex >= chapters.length) {
                        continue;
                    }
                    if (StringUtils.isSameUrl(chapters[chapterIndex].href, item.href)) {
                        chapterIndex++;
                    } else {
                        chapterIndex = -1;
                    }
                }
                // The old tail is appended only when every loaded item matched in sequence and old
                // items remain after them.
                if (!(chapterIndex < 0 || chapterIndex >= chapters.length)) {
                    while (chapterIndex < chapters.length) {
                        prefix.add(chapters[chapterIndex++]);
                    }
                }
                CategoryModel.ItemModel[] result = prefix.toArray(new CategoryModel.ItemModel[prefix.size()]);
                if (result != null) {
                    chapters = result;
                }
            }
        }
    }

    /**
     * Marks a save as pending, then saves now if at least interval ms have passed since the last
     * save, otherwise posts a save for the remainder. Example: interval 10000 with the last save
     * 4000 ms ago posts a save in 6000 ms. An interval of 0 always saves at once and on the
     * calling thread.
     */
    private void scheduleLoad(long interval) {
        loadPending = true;
        long delta = System.currentTimeMillis() - lastLoadTime;
        if (delta >= interval) {
            saveReadingInfo(interval == 0);
        } else {
            AppContext.postToUiDelayed(new Runnable() {

                @Override
                public void run() {
                    saveReadingInfo(false);
                }
            }, interval - delta);
        }
    }

    /**
     * Swaps the body class from the saved theme (white when none is saved) to the new one, stores
     * the choice and clears the cached theme so applyReaderTheme looks it up again from the new
     * setting.
     */
    private void applyTheme(ReaderConfig.ReaderTheme theme) {
        String curTheme = BrowserSettings.readerTheme.getValue();
        String updateTheme = "document.body.classList.remove('"
                + (StringUtils.isEmpty(curTheme) ? "white" : curTheme)
                + "');document.body.classList.add('" + theme.theme + "');";
        webView.evaluateScript(updateTheme);
        BrowserSettings.readerTheme.setValue(theme.theme);
        this.theme = null;
        applyReaderTheme();
    }

    /**
     * The template's $THEME$ placeholder becomes the body theme class: night while a custom app
     * theme is active, otherwise the saved reader theme, defaulting to white. baseUrl is also
     * passed as the history URL.
     */
    private void loadHtml(String html, String baseUrl) {
        String theme = ThemeManager.isCustomThemeActive() ? "night" : BrowserSettings.readerTheme.getValue("white");
        String updateHtml = html.replace("$THEME$", theme);
        webView.loadWithParams(baseUrl, updateHtml, "text/html", "UTF-8", baseUrl);
    }

    /**
     * true shows the action bar and hides the panel; false hides the bar, shows the panel and
     * rebinds it. The theme is reapplied because getThemeColor picks its color from whether the
     * bar is shown.
     */
    private void refresh(boolean show) {
        updateActionBar(show, true, true);
        if (show) {
            hideBottomView();
        } else {
            showBottomView();
            reloadReader();
        }
        applyReaderTheme();
    }

    /**
     * Resolves where to start from saved reading info. With only a page URL, a saved current page
     * replaces the argument. With only a category URL and no chaptersJson yet, the saved page is
     * used and the saved chapter list is restored into chapters and chaptersJson. With no
     * resulting URL nothing is loaded.
     */
    private void loadChapter(String pageUrl) {
        ReadingInfo readingInfo;
        if (StringUtils.isEmpty(categoryUrl) && !StringUtils.isEmpty(this.pageUrl)) {
            readingInfo = BookLinks.loadReadingInfo(this.pageUrl, null);
            if (readingInfo != null && !StringUtils.isEmpty(readingInfo.currentPageUrl)) {
                pageUrl = readingInfo.currentPageUrl;
            }
        } else if (chaptersJson == null && !StringUtils.isEmpty(categoryUrl) && StringUtils.isEmpty(this.pageUrl)) {
            readingInfo = BookLinks.loadReadingInfo(null, categoryUrl);
            if (readingInfo != null) {
                if (!StringUtils.isEmpty(readingInfo.currentPageUrl)) {
                    pageUrl = readingInfo.currentPageUrl;
                }
                chapters = readingInfo.chapters;
                ReaderModel model = new ReaderModel();
                model.chapters = chapters;
                chaptersJson = JsonUtils.toJson(model);
            }
        }
        if (StringUtils.isEmpty(pageUrl)) {
            return;
        }
        // The template and the store data load side by side; the store's listener later triggers
        // the merge and the script render.
        loadReaderPage(pageUrl);
        readerModelStore.loadData(pageUrl, chaptersJson);
        // After 500 ms the action bar is shown and the panel hidden.
        AppContext.postToUiDelayed(new Runnable() {

            @Override
            public void run() {
                refresh(true);
            }
        }, 500);
    }

    private void setFontFamily(String fontFamily) {
        // The font name is placed inside a single-quoted script string as given.
        String command = "document.body.style.fontFamily = '" + fontFamily + "';";
        webView.evaluateScript(command);
    }

    /**
     * Does nothing unless a save is pending; the flag is cleared and the clock stamped before any
     * work. The URL, book key and title are read on the calling thread, while the runnable reads
     * the chapter fields when it runs. true runs the runnable in place; false submits it as a
     * background task.
     */
    private void saveReadingInfo(boolean asyncOrNot) {
        if (!loadPending) {
            return;
        }
        loadPending = false;
        lastLoadTime = System.currentTimeMillis();
        final String url = getPageUrl();
        final String bookUrl = BookLinks.buildBookUrl(chapterUrl, url);
        final String bookTitle = getDisplayTitle();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The chapter title falls back to the page title, and progress is -1 when there is
                // no panel.
                String currentChapterTitle = TextUtils.isEmpty(chapterTitle) ? pageTitle : chapterTitle;
                float currentProgressPercent = readerView != null ? readerView.getProgressPercent() : -1;
                // The current position prefers the chapter the script last reported, then the
                // category URL, then the store's current URL.
                String currentPageUrl = chapterUrl;
                if (StringUtils.isEmpty(currentPageUrl)) {
                    currentPageUrl = categoryUrl;
                }
                if (StringUtils.isEmpty(currentPageUrl)) {
                    currentPageUrl = readerModelStore.getCurrentUrl();
                }
                BookLinks.saveReadingInfo(url, categoryUrl, currentPageUrl, currentProgressPercent, currentChapterTitle, chapters);
                HistoryManager.getInstance().saveHistory(bookUrl, bookTitle, false, 0, 2);
            }
        };
        if (asyncOrNot) {
            runnable.run();
        } else {
            TaskScheduler.submit(new Task() {

                @Override
                public Object compute() {
                    runnable.run();
                    return null;
                }
            });
        }
    }

    /**
     * While no custom app theme is active, the reader color is written into the shared ThemeColors
     * and applied to the host activity and this page; the panel gets the reader theme in every
     * case, even null.
     */
    private void applyReaderTheme() {
        if (!ThemeManager.isCustomThemeActive()) {
            // getThemeColor loads the theme on demand, so theme is filled by this call before the
            // panel uses it.
            int colorId = getThemeColor();
            ThemeColors colors = ThemeManager.getTheme();
            colors.setThemeId(colorId);
            FrameActivity frameActivity = getHostActivity2();
            if (frameActivity != null) {
                frameActivity.applyTheme(colors);
            }
            applyTheme(colors);
        }
        if (readerView != null) {
            readerView.applyTheme(theme);
        }
    }

    /**
     * Picks the first configured theme whose name matches the saved setting. A VIP account gets
     * the match even if it needs SP; otherwise a match that needs SP is skipped, and since no
     * other item has that name, theme stays null. With no saved name, the first theme without
     * needSP is used.
     */
    private void loadTheme() {
        if (theme != null) {
            return;
        }
        ReaderConfig config = I18nUtils.getObject("root/year_update/reader_config", ReaderConfig.class);
        if (config != null) {
            String curTheme = BrowserSettings.readerTheme.getValue();
            for (ReaderConfig.ReaderTheme item : config.themes_v2) {
                if (!TextUtils.isEmpty(curTheme)) {
                    if (!StringUtils.isEqual(curTheme, item.theme)) {
                        continue;
                    }
                    if (AccountManager.getInstance().isVip()) {
                        theme = item;
                        return;
                    }
                    if (item.needSP) {
                        continue;
                    }
                } else {
                    if (item.needSP) {
                        continue;
                    }
                }
                theme = item;
                return;
            }
        }
    }

    /**
     * True while the action bar is shown; getThemeColor uses it to choose bgColor over panelColor.
     */
    private boolean isDarkMode() {
        return isActionBarShown();
    }

    /**
     * Asks the page script to draw the store's current content.
     */
    private void renderContent() {
        if (webView == null) return;
        webView.evaluateScript("window.sq_reader.renderContent();");
    }

    /**
     * Runs only once the panel exists: refreshes the title, schedules a save throttled to ten
     * seconds and rebinds the panel to the current chapter.
     */
    private void reloadReader() {
        if (readerView != null) {
            setTitle(getDisplayTitle());
            scheduleLoad(10000);
            readerView.bindChapter(chapterUrl, reverseChapters, pageTitle);
        }
    }

    /**
     * An explicit page URL wins; otherwise the category model's first page URL, or null while no
     * model has loaded.
     */
    private String getPageUrl() {
        if (!StringUtils.isEmpty(pageUrl)) {
            return pageUrl;
        }
        if (categoryProvider != null) {
            CategoryModel model = categoryProvider.registerContextListener();
            if (model != null) {
                return model.firstPageURL;
            }
        }
        return null;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle("");
        categoryProvider = new CategoryLoader(getHostActivity().getApplicationContext());
        categoryProvider.setCallback(categoryListener);
        readerModelStore = new ChapterListPage(getHostActivity().getApplicationContext());
        readerModelStore.setListener(readerListener);
        webView.getSettings().allowFileAccess = false;//进制访问文件资源
        webView.getSettings().domStorageEnabled = true;//启用H5 dom 存储
        webView.getSettings().supportMultipleWindows = false;//不启用多窗口
        webView.getSettings().javaScriptEnabled = true;//启用JS
        webView.getSettings().loadWithOverviewMode = true;
        webView.getSettings().useWideViewPort = true;
        webView.getSettings().builtInZoomControls = true;
        webView.getSettings().displayZoomControls = true;
        webView.getSettings().setSaveFormData(false);//不保存表单数据
        webView.getSettings().setCacheEnabled(false);
        webView.getSettings().setTextZoom(BrowserSettings.readerTextZoom.getValue());
        // Images in the reader template are not fetched automatically.
        webView.getSettings().setLoadsImagesAutomatically(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(false);
        webView.getSettings().setMixedContentMode(1);
        webView.attach(getHostActivity());
        webView.getHostListener().addListener(webListener);

        webView.setContextParser(new ContextParserJsInterface(new ContextParserJsInterface.ContextParserJsListener() {
            @Override
            public String onGetContextData(String key, String defValue) {
                // The key and default are ignored; the script always receives the store's context
                // data.
                return readerModelStore.getContextData();
            }

            @Override
            public String callNativeFunction(String event, String data) {
                // Only EVENT_INIT returns data, a JSON reply holding the reader mode; every other
                // event returns null. View updates are posted with postToUi rather than done in
                // place.
                if (event == null) {
                    return null;
                } else if (event.equals("EVENT_INIT")) {
                    ReaderEvent.EVENT_INIT_RETURN eventData = new ReaderEvent.EVENT_INIT_RETURN();
                    eventData.readerModeData = new ReaderEvent.EVENT_READER_MODE();
                    eventData.readerModeData.readerMode = readerMode;
                    return JsonUtils.toJson(eventData);
                } else if (event.equals("EVENT_REACH_BOTTOM")) {

                } else if (event.equals("EVENT_REACH_CHAPTER")) {
                    // A report without a chapter URL is dropped; otherwise the chapter fields are
                    // updated and reloadReader rebinds the panel and schedules a save.
                    ReaderEvent.EVENT_REACH_CHAPTER info = JsonUtils.fromJson(data, ReaderEvent.EVENT_REACH_CHAPTER.class);
                    if (info == null || info.chapterUrl == null) {
                        return null;
                    }
                    chapterUrl = info.chapterUrl;
                    chapterTitle = info.chapterTitle;
                    pageTitle = info.pageTitle;
                    AppContext.postToUi(new Runnable() {
                        public void run() {
                            reloadReader();
                        }
                    });
                } else if (event.equals("EVENT_PRELOAD_NOTIFY")) {
                    final ReaderEvent.EVENT_PRELOAD_NOTIFY preloadNotify = JsonUtils.fromJson(data, ReaderEvent.EVENT_PRELOAD_NOTIFY.class);
                    if (preloadNotify != null) {
                        AppContext.postToUi(new Runnable() {
                            @Override
                            public void run() {
                                // The script's preload flag resumes or pauses the store's loading.
                                if (preloadNotify.preload) {
                                    readerModelStore.resume();
                                } else {
                                    readerModelStore.pause();
                                }
                            }
                        });
                    }
                } else if (event.equals("EVENT_REVERSE_CHAPTERS")) {
                    ReaderEvent.EVENT_REVERSE_CHAPTERS info = JsonUtils.fromJson(data, ReaderEvent.EVENT_REVERSE_CHAPTERS.class);
                    if (info == null) {
                        return null;
                    }
                    // The flag is passed on to the panel in the posted reloadReader.
                    reverseChapters = info.reverseChapters;
                    AppContext.postToUi(new Runnable() {
                        public void run() {
                            reloadReader();
                        }
                    });
                }
                return null;
            }

            @Override
            public void onContextDataUpdate(String contextEvent, String contextData) {

            }

            @Override
            public void onLoadResult(boolean success) {

            }
        }));
        RelativeLayout contentView = new RelativeLayout(getHostActivity());
        contentView.addView(categoryProvider.getWebView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contentView.addView(readerModelStore.getWebView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Added last, so the reader WebView covers the loader and store WebViews, which share the
        // same full-size bounds.
        contentView.addView(webView.container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        readerView = new ReaderPanelView(getHostActivity());
        readerView.listener = new ReaderPanelView.Listener() {
            @Override
            public void onMenuClicked() {
                // Opening the font dialog also shows the action bar and hides the panel.
                new FontListDialog(getHostActivity()).show();
                refresh(true);
            }

            @Override
            public void onFontSizeChanged(int zoom) {
                // The zoom applies only to the live page here; onPageFinished reapplies the saved
                // setting on each load.
                webView.getSettings().setTextZoom(zoom);
            }

            @Override
            public void onThemeSelected(final ReaderConfig.ReaderTheme theme) {
                // Themes that need SP go through the VIP prompt, which is given applyTheme as its
                // runnable; other themes apply at once.
                if (theme.needSP) {
                    AccountDialogs.promptVip(ReaderWebFragment.this, null, null, new Runnable() {

                        @Override
                        public void run() {
                            applyTheme(theme);
                        }
                    });
                } else {
                    applyTheme(theme);
                }
            }

            @Override
            public void onChapterSelected(String url) {
                seekToChapter(url);
            }

            @Override
            public void onChapterListVisible(boolean visible) {
                // A visible chapter list shows the action bar and hides the panel; hiding the list
                // does the reverse.
                refresh(visible);
            }

            @Override
            public ChapterListPage getReader() {
                return readerModelStore;
            }
        };
        ViewUtils.setElevationCompat(readerView, DisplayUtils.dpToPx(8.0F));
        // The panel stays hidden until a tap or refresh(false) shows it.
        ViewUtils.hide(readerView);
        applyReaderTheme();
        // Font changes broadcast under this event name are applied to the open page.
        EventBus.getInstance().subscribe("EVENT_READER_FONT_CHANGED", fontChangeListener);
        return contentView;
    }

    @Override
    protected String getDefaultTitle() {
        return "ReaderWebFragment";
    }

    @Override
    public void applyTheme(ThemeColors colors) {
        // When a reader theme is known, its background color is also painted on the root view and
        // the WebView, on top of the base theme.
        super.applyTheme(colors);
        if (theme != null) {
            int bg = ColorUtils.parseColorSafe(theme.bgColor);
            if (getRootView() != null) {
                getRootView().setBackgroundColor(bg);
            }
            webView.setBackground(bg);
        }
    }

    @Override
    protected View createBottomView() {
        // Non-null only after createContentView has built the panel.
        return readerView;
    }

    /**
     * Gets the reader template from config, first with the flag false; when that gives null, it
     * repeats with the flag true in a task tied to taskManager and loads the result. A null result
     * leaves the reader blank.
     */
    public void loadReaderPage(final String baseUrl) {
        String page = I18nUtils.getStringWithFlag("root/half_year_update/delay_reader_page_v2", false);
        if (page != null) {
            loadHtml(page, baseUrl);
        } else {
            TaskScheduler.executeWithToken(taskManager, new Task() {
                @Override
                public Object compute() {
                    return I18nUtils.getStringWithFlag("root/half_year_update/delay_reader_page_v2", true);
                }

                @Override
                public void onResult(final Object result) {
                    super.onResult(result);
                    if (result == null) {
                        return;
                    }
                    String html = (String) result;
                    loadHtml(html, baseUrl);
                }
            });
        }
    }

    @Override
    public void onViewReady() {
        // When neither URL was set beforehand, both come from the KEY_URL page argument.
        if (StringUtils.isEmpty(categoryUrl) && StringUtils.isEmpty(pageUrl)) {
            Bundle arguments = getPageArgs();
            if (arguments != null) {
                String url = arguments.getString("KEY_URL");
                if (!StringUtils.isEmpty(url)) {
                    categoryUrl = BookLinks.getPageParam(url);
                    pageUrl = BookLinks.getCategoryParam(url);
                }
            }
        }
        setActionBarShown(true, 800);
        // loadChapter starts from categoryUrl unless saved reading info gives a current page; with
        // nothing to start from it returns without loading.
        loadChapter(categoryUrl);
        if (StringUtils.isEmpty(pageUrl)) {
            // With no page URL the category comes from categoryUrl, and categoryListener then
            // picks the first chapter or fills the chapter list.
            categoryProvider.loadCategory(categoryUrl);
        } else {
            String bookUrl = BookLinks.buildBookUrl(null, pageUrl);
            Mark mark = BookmarkManager.getInstance().findByUrl(bookUrl);
            // A bookmark for this page sets the cached title before the category loads.
            if (mark != null) {
                markTitle = mark.getTitle();
                titleOrDefault();
            }
            categoryProvider.loadCategory(pageUrl);
        }
        // The right action button opens the bookmark editor for the current page.
        setRightButton(new ActionButton(R.string.lr, DisplayUtils.dpToPx(10.0F),
                new View.OnClickListener() {
                    public void onClick(View v) {
                        markCurrentPage();
                    }
                }));
    }

    /**
     * Moves the reader to a chapter. With no store model yet, the store just loads the URL. If the
     * URL is not among the loaded contents, the model keeps its other fields but its contents are
     * cleared and status set to 0, and the store reloads from the URL. The script is then told to
     * seek with a JSON argument such as {"chapterUrl": url}, so the URL arrives quoted.
     */
    public void seekToChapter(final String url) {
        if (url == null) return;
        if (webListener == null) return;
        if (readerModelStore == null) return;
        ReaderModel readerModel = readerModelStore.registerContextListener();
        if (readerModel == null) {
            readerModelStore.loadData(url, null);
            return;
        }
        boolean exists = false;
        if (readerModel.contents != null) {
            for (ReaderModel.ReaderContentModel content : readerModel.contents) {
                if (content.pageUrl != null && StringUtils.isSameUrl(content.pageUrl, url)) {
                    exists = true;
                    break;
                }
            }
        }
        if (!exists) {
            readerModel.status = 0;
            readerModel.contents = null;
            readerModelStore.loadData(url, JsonUtils.toJson(readerModel));
        }
        if (webView != null) {
            Map<String, String> map = new HashMap<>();
            map.put("chapterUrl", url);
            String json = JsonUtils.toJson(map);
            webView.evaluateScript("window.sq_reader.seekToChapter(" + json + ")");
        }
    }

    @Override
    public void restoreState() {
        super.restoreState();
    }

    @Override
    public boolean hasStatusBarPadding() {
        return true;
    }

    @Override
    public int getThemeColor() {
        // Uses bgColor while the action bar is shown and panelColor otherwise; returns -1 when no
        // theme is found.
        if (!ThemeManager.isCustomThemeActive()) {
            loadTheme();
            return theme != null ? ColorUtils.parseColorSafe(isDarkMode() ? theme.bgColor : theme.panelColor) : -1;
        }
        return super.getThemeColor();
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void onPageLeave() {
        // Unless no-footprint mode is on, leaving saves progress at once and on this thread.
        if (!BrowserSettings.noFootprint.getValue()) {
            scheduleLoad(0);
        }
        super.onPageLeave();
        // applyReaderTheme changed the shared theme id, so it is reset to the base mode for the
        // next page.
        ThemeColors colors = ThemeManager.getTheme();
        colors.setThemeId(colors.baseMode);
        super.applyTheme(colors);
    }

    @Override
    public void onPageReturn() {
        super.onPageReturn();
        // Reapplies the reader colors that onPageLeave reset.
        applyReaderTheme();
    }

    @Override
    public void onBackSwiped() {
        // A back swipe also saves progress at once unless no-footprint mode is on.
        if (!BrowserSettings.noFootprint.getValue()) {
            scheduleLoad(0);
        }
        super.onBackSwiped();
    }

    @Override
    public void refreshActionBar() {
        super.refreshActionBar();
    }

    public void titleOrDefault() {
        setTitle(getDisplayTitle());
    }

    /**
     * Title order: cached bookmark title, a bookmark found by the current book key (then cached),
     * the category's first-page title, the page title, then the chapter title.
     */
    public String getDisplayTitle() {
        if (!StringUtils.isEmpty(markTitle)) {
            return markTitle;
        }
        final String url = getPageUrl();
        String bookUrl;
        if (!StringUtils.isEmpty(url)) {
            bookUrl = BookLinks.buildBookUrl(null, url);
        } else {
            bookUrl = BookLinks.buildBookUrl(categoryUrl, null);
        }
        Mark mark = BookmarkManager.getInstance().findByUrl(bookUrl);
        if (mark != null) {
            markTitle = mark.getTitle();
            return markTitle;
        }
        String title = getFirstPageTitle();
        if (!StringUtils.isEmpty(title)) {
            return title;
        }
        return (!TextUtils.isEmpty(pageTitle)) ? pageTitle : chapterTitle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before the WebView is destroyed; the loader and store were
        // created in createContentView and are released after it.
        webView.getHostListener().removeListener(webListener);
        webView.destroy();
        categoryProvider.destroy();
        readerModelStore.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
