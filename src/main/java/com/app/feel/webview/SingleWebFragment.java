/*
 * Shows one web page inside a stacked page, loading either a URL or an HTML string, and opens each
 * followed link as a new instance pushed on top. createContentView attaches the WebViewController
 * and registers webListener on its host listener. onViewReady then reads the page arguments, sets
 * the title, replays whatever loadUrl or loadHtml stored, and builds the optional find-in-page
 * button. loadUrl and loadHtml only record their input until the controller is initialized, so
 * they may be called on a fresh instance before it is shown. onDestroy unregisters the listener
 * and destroys the controller.
 */
package com.app.feel.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garralia.feel.R;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.frame.ActionButton;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.views.FindInPageView;

import java.util.Map;

public class SingleWebFragment extends PageFragment {

    /**
     * Extra right-hand action button. It must be assigned before onViewReady, the only place it is
     * added, and it is added only when showMenu is true.
     */
    public ActionButton extraMenuItem;
    /**
     * Last requested URL, HTML text and base URL, kept so onViewReady can load them once the web
     * view exists.
     */
    private String url, html, baseUrl;
    /**
     * When true, every URL change reported by the web view becomes the page title. setOriginalUrl
     * and the "useWebTitle" page argument can turn it off.
     */
    private boolean useWebTitle = true;
    private String originalUrl;
    private boolean showMenu = true;
    /**
     * A read-only page (e.g. a page's source) opens no links.
     */
    public boolean readOnly = false;

    private FindInPageView findInPageView;
    /**
     * Read in onViewReady from the "showFindInPage" argument, falling back to its current value;
     * together with showMenu it decides whether the find button is built.
     */
    public boolean showFindInPage = false;
    private ActionButton findInPageItem;
    public WebViewController webViewContext = new WebViewController();
    private ValueCallback<Uri> filePathCallback = null;
    /**
     * Holds the callback from onShowFileChooser until onActivityResult receives request code 0x102
     * and answers it.
     */
    private ValueCallback<Uri[]> fileChooserCallback = null;
    /**
     * Also serves as the default title and as the key under which the find bar is added to and
     * removed from the action bar.
     */
    private final String TAG = SingleWebFragment.class.getSimpleName();
    private WebViewListener webListener = new WebViewListener() {

        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
        }

        @Override
        public void onShowFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // FileChooserParams.createIntent exists only from Lollipop, so older releases never
            // open a chooser here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fileChooserCallback = valueCallback;

                // If the intent cannot be built or started, the page's pending request is answered
                // with null and the stored callback is dropped, so the page is not left waiting.
                try {
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, 0x102);
                } catch (Throwable ex) {
                    fileChooserCallback = null;
                    valueCallback.onReceiveValue(null);
                    ToastUtils.showShortResToast(R.string.q8);
                }
            }
        }

        @Override
        public void onUrlChanged(String url) {
            super.onUrlChanged(url);
            if (useWebTitle) {
                setTitle(url);
            }
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon, String title) {
            super.onPageStarted(url, favicon, title);
            // Each new page load forces the action bar visible again, passing 800L to
            // setActionBarShown.
            setActionBarShown(true, 800L);
        }

        @Override
        public void onPageFinished(String url, String html) {
            super.onPageFinished(url, html);

            setShadowShown(true);
        }

        // Followed links do not navigate this view. Each one opens in a new SingleWebFragment
        // pushed on top, whose loadUrl only stores the URL until its own onViewReady runs.
        @Override
        public void onLoadWithHeaders(String url, Map<String, String> headers) {
            super.onLoadWithHeaders(url, headers);
            if (readOnly) {
                return;
            }

            SingleWebFragment child = new SingleWebFragment();
            child.loadUrl(url);
            pushPage(child);
        }
    };

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attach must run first, because the settings, host listener and container used below all
        // come from the attached controller.
        webViewContext.attach(getHostActivity());
        webViewContext.getSettings().builtInZoomOverride = false;
        webViewContext.getHostListener().addListener(webListener);
        webViewContext.getSettings().displayZoomOverride = true;
        webViewContext.getSettings().imageOverride = true;
        return webViewContext.container;
    }

    @Override
    protected String getDefaultTitle() {
        return TAG;
    }

    @Override
    public void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);
        if (findInPageView != null) {
            findInPageView.applyTheme(theme);
        }
    }

    /**
     * Stores the URL, then swaps in the result of PackageUtils.replaceTokens when that result is
     * non-null; a null URL is stored and nothing else happens. The load is issued only when the
     * controller is initialized and the URL is non-empty; otherwise the stored value waits for
     * onViewReady. For example, the child built in onLoadWithHeaders gets its URL here before it
     * has a view and loads it later.
     */
    public void loadUrl(String url) {
        this.url = url;
        if (this.url == null) {
            return;
        }

        String newUrl = PackageUtils.replaceTokens(url);
        if (newUrl != null) {
            this.url = newUrl;
        }

        if (webViewContext.isInitialized() &&
                !TextUtils.isEmpty(this.url)) {
            webViewContext.loadUrlWithHeaders(this.url, null);
        }
    }

    /**
     * Stores both values, and empty HTML stops there. Once the controller is initialized, an empty
     * baseUrl loads the text directly; otherwise baseUrl is passed as both the first and the last
     * argument of loadWithParams.
     */
    public void loadHtml(String html, String baseUrl) {
        this.html = html;
        this.baseUrl = baseUrl;
        if (StringUtils.isEmpty(this.html)) {
            return;
        }

        if (webViewContext.isInitialized()) {
            // The default encoding agrees with the charset named in the MIME type passed below.
            webViewContext.getSettings().setDefaultEncoding("UTF-8");
            if (StringUtils.isEmpty(this.baseUrl)) {
                webViewContext.loadWithData(this.html, "text/html; charset=UTF-8", "UTF-8");
            } else {
                webViewContext.loadWithParams(this.baseUrl, html, "text/html; charset=UTF-8", "UTF-8", baseUrl);
            }
        }
    }

    /**
     * The page the shown content came from: it becomes the title instead of the loaded URL.
     */
    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
        this.useWebTitle = false;
    }

    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }

    public void setUseWebTitle(boolean useWebTitle) {
        this.useWebTitle = useWebTitle;
    }

    /**
     * Back is offered first to the controller's onKeyDown2, then used to step back in the web
     * history. Only when neither applies does the base PageFragment handle it, as it does every
     * other key.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webViewContext.onKeyDown2(keyCode, event)) {
                return true;
            }

            if (webViewContext.canGoBack()) {
                webViewContext.goBack();
                return true;
            }
        }

        return super.handleKeyDown(keyCode, event);
    }

    @Override
    public void onViewReady() {
        // Page arguments override fields only when present: a missing "url" or "title" keeps the
        // current value, and the two boolean keys default to their current fields.
        Bundle args = getPageArgs();
        if (args != null) {
            String url = args.getString("url");
            if (url != null) {
                this.url = url;
            }

            String title = args.getString("title");
            if (title != null) {
                this.setTitle(title);
            }
            this.useWebTitle = args.getBoolean("useWebTitle", this.useWebTitle);

            showFindInPage = args.getBoolean("showFindInPage", showFindInPage);
        }
        // Applied after the argument title, so an original URL wins over a "title" argument.
        if (originalUrl != null) {
            setTitle(originalUrl);
        }
        // Both are called, and each returns early when its own content is missing, so whichever of
        // URL or HTML was supplied gets loaded.
        loadUrl(this.url);
        loadHtml(this.html, this.baseUrl);
        if (showFindInPage && showMenu) {
            // The find view is created lazily on the first tap and reused on every later tap.
            findInPageItem = new ActionButton(R.string.na, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (findInPageView == null) {
                        findInPageView = new FindInPageView(getHostActivity());
                        findInPageView.applyTheme(ThemeManager.getTheme());
                        findInPageView.setListener(new FindInPageView.FindListener() {
                            // Reverses what opening did: detaches the match listener, closes and
                            // removes the find bar, restores the back button and title, and puts
                            // the find button back.
                            @Override
                            public void onFindClose() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    webViewContext.setFindListener2(null);
                                }
                                webViewContext.clearCache();
                                findInPageView.close();
                                removeActionBarView(TAG);
                                getActionBar().setGoBackBtnHidden(false);
                                getActionBar().setTitleHide(false);
                                setRightButton(findInPageItem);
                            }

                            @Override
                            public void onFindQuery(String url) {
                                if (StringUtils.isEmpty(url)) {
                                    webViewContext.clearCache();
                                    return;
                                }

                                // WebView.findAll and WebView.FindListener exist only from Jelly
                                // Bean; the match listener set when opening has the same guard.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    webViewContext.findAll(url);
                                } else {
                                    webViewContext.indexOfUrl(url);
                                }
                            }

                            @Override
                            public void onFindNext() {
                                webViewContext.setDesktopMode(true);
                            }

                            @Override
                            public void onFindPrevious() {
                                webViewContext.setDesktopMode(false);
                            }
                        });
                    }

                    // The find bar fills the action bar under key TAG. The back button, title and
                    // right button are hidden so only the bar shows.
                    RelativeLayout.LayoutParams lpr = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    addActionBarView(TAG, findInPageView, lpr);
                    getActionBar().setGoBackBtnHidden(true);
                    getActionBar().setTitleHide(true);
                    setRightButton((ActionButton) null);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        webViewContext.setFindListener2(new WebView.FindListener() {
                            @Override
                            public void onFindResultReceived(int position, int total, boolean instant) {
                                // Passes the WebView's match position, total and instant flag to
                                // the find bar.
                                findInPageView.setFindMatch(position, total, instant);
                            }
                        });
                    }

                    findInPageView.open();
                }
            });
            this.setRightButton(findInPageItem);
        }
        // Set after the find button, so when both exist it is the last one passed to
        // setRightButton.
        if (extraMenuItem != null && showMenu) {
            this.setRightButton(extraMenuItem);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 0x102 is the code used in onShowFileChooser; parseResult turns the result code and
        // intent into the Uri array handed back to the page.
        if (requestCode == 0x102) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
        } else if (requestCode == 0x101 && requestCode == 1) {
            if (filePathCallback == null) {
                return;
            }

            Uri result = null;
            if (intent != null && resultCode == -1) {
                result = intent.getData();
            }
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    /**
     * The listener is removed before destroy so callbacks fired while the controller tears down no
     * longer reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        webViewContext.getHostListener().removeListener(webListener);
        webViewContext.destroy();
    }

}
