/*
 * Builds a browser navigation bar that switches between a URL/search input, a title-only line and
 * a find-in-page bar according to WebView state. bindWebView must be called first: it stores the
 * controller, inflates the layout, wires view callbacks and subscribes to the host's page events
 * and three EventBus events. Before that call the views are null, so most other public methods
 * would fail. Page-load callbacks drive the URL view and progress indicator, while user actions
 * are forwarded to one NavBarListener.
 */
package com.z28j.feel.nvbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.meltera.search.SearchEngineManager;
import com.z28j.feel.sitesettings.SiteConfigManager;
import com.app.feel.webview.WebViewController;
import com.app.feel.webview.WebViewListener;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AnimUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;
import com.z28j.mango.view.vividview.VividImageView;
import com.z28j.setting.BrowserSettings;
import com.z28j.views.FindInPageView;

import java.util.List;

/**
 * Description:   根据WebView状态显示不同的布局.
 */
public class NavBarView extends RelativeLayout {

  private static final String TAG = NavBarView.class.getSimpleName();

  /**
   * Receives every user action the bar produces; each call site checks for a null listener first,
   * so no listener simply drops the action.
   */
  public static interface NavBarListener {

    public void onHomeClick();

    public void onForwardClick();

    public void onFullscreenChanged(boolean isFocus);

    public void onLogoClick();

    public void onSearch(String text);

    public void onSubmit();

    public void onUrlFocus();

    public void onPageListSelected(List<?> pageTips, int themeMode);

    public void onMenuClick(boolean longClick);

    public void onBackPressed();

    public void onFindQuery(String query);

    public void onFindOpened();

    public void onFindClosed();

    public void onFindNext();

    public void onFindPrevious();
  }

  /**
   * Starts as the current theme's mainMode, is replaced by themeId in applyTheme, and is passed
   * along with every onPageListSelected call.
   */
  private int themeMode;

  private WebIndicator progressIndicator;

  private NvUrlView urlView;

  private TextView actionText, titleText;

  private FindInPageView findInPageView;

  /**
   * Read by the page callbacks, which leave find mode when a new page starts or a resource loads.
   */
  private boolean findMode = false;

  private NavBarListener listener;

  private IconFontTextView shareIcon, secondIcon, rightIcon;

  private View navContainer, menuButton, overflowButton;

  private VividImageView logoView;

  /**
   * Set only through bindWebView; updateIcons treats null as "no page", which hides the overflow
   * button.
   */
  private WebViewController webViewContext;

  private TextView badgeText;

  /**
   * Views are not inflated here; they exist only after bindWebView runs initViews.
   */
  public NavBarView(Context context) {
    super(context);
    themeMode = ThemeManager.getTheme().mainMode;
  }

  /**
   * Returns early until bindWebView has inflated the views, because actionText is the first of
   * them to be checked. In night mode the progress indicator takes the theme text color, otherwise
   * a fixed color.
   */
  public void applyTheme(ThemeColors theme) {
    if (actionText == null) {
      return;
    }
    this.themeMode = theme.themeId;
    if (urlView != null) {
      urlView.applyTheme(theme);
    }
    actionText.setTextColor(theme.selectedColor);
    logoView.setColors(theme.selectedColor, theme.selectedColor);
    findInPageView.applyTheme(theme);
    shareIcon.setColorFilter(theme.selectedColor);
    rightIcon.setColorFilter(theme.selectedColor);
    secondIcon.setColorFilter(theme.selectedColor);
    badgeText.setTextColor(theme.selectedColor);
    if (theme.nightMode) {
      progressIndicator.setColor(theme.textColor);
    } else {
      progressIndicator.setColor(Color.parseColor("#CCffffff"));
    }
  }

  /**
   * Called from bindWebView, which has already stored webViewContext, so the host listener can be
   * registered at the end. The three EventListener fields are instance initializers and are
   * already non-null when subscribed here.
   */
  private void initViews(Context context) {
    LayoutInflater.from(context).inflate(R.layout.al, this, true);

    this.navContainer = findViewById(R.id.d9);

    this.urlView = (NvUrlView) findViewById(R.id.fm);
    this.actionText = (TextView) findViewById(R.id.fo);
    this.titleText = (TextView) findViewById(R.id.fp);
    this.shareIcon = (IconFontTextView) findViewById(R.id.fq);
    this.rightIcon = (IconFontTextView) findViewById(R.id.fu);
    this.overflowButton = findViewById(R.id.fw);
    this.badgeText = (TextView) findViewById(R.id.fv);

    this.menuButton = findViewById(R.id.g1);
    this.logoView = (VividImageView) findViewById(R.id.fx);
    this.progressIndicator = (WebIndicator) findViewById(R.id.fn);
    this.secondIcon = (IconFontTextView) findViewById(R.id.fr);
    this.logoView.setColors(Color.WHITE, Color.parseColor("#AAFFFFFF"));

    this.actionText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NavBarView.this.onActionClick();
      }
    });
    // The URL view's callbacks map onto the listener as they stand: stop goes to onBackPressed,
    // reload to onUrlFocus, site icon to onForwardClick, and title to onHomeClick.
    this.urlView.setListener(new NvUrlView.NavListener() {
      @Override
      public void onStopRequested() {
        if (NavBarView.this.listener != null) {
          NavBarView.this.listener.onBackPressed();
        }
      }

      @Override
      public void onSubmitRequested() {
        NavBarView.this.onActionClick();
      }

      @Override
      public void onReloadRequested() {
        if (NavBarView.this.listener != null) {
          NavBarView.this.listener.onUrlFocus();
        }
      }

      @Override
      public void onSiteIconTouched() {
        if (NavBarView.this.listener != null) {
          NavBarView.this.listener.onForwardClick();
        }
      }

      @Override
      public void onTitleTouched() {
        if (NavBarView.this.listener != null) {
          NavBarView.this.listener.onHomeClick();
        }
      }

      // The action label doubles as state that onActionClick reads back. Empty text gives
      // R.string.in, a valid URL or a javascript: or magsite: prefix gives R.string.dq, and
      // anything else gives R.string.f_. For example, "magsite:x" gets dq, so a tap submits it
      // unchanged.
      @Override
      public void onSearchTextChanged(String text) {
        if (TextUtils.isEmpty(text)) {
          actionText.setText(R.string.in);
        } else if (!TextUtils.isEmpty(UrlUtils.toValidUrl(text))
            // 检测javascript不当搜索
            || text.startsWith("javascript:")
            || text.startsWith("JAVASCRIPT:")) {
          actionText.setText(R.string.dq);
          return;
        } else if (text.startsWith("magsite:")) {
          actionText.setText(R.string.dq);
          return;
        } else {
          actionText.setText(R.string.f_);
        }
      }

      @Override
      public void onTipsChanged(List<?> tipList) {
        if (NavBarView.this.listener != null) {
          NavBarView.this.listener.onPageListSelected(tipList, themeMode);
        }
      }

      // Input focus is stored as fullscreen. While focused, the logo is disabled and faded out and
      // the action text is shown with the R.string.in label. The menu button's visibility is then
      // recomputed from the new value.
      @Override
      public void onFocusChanged(boolean isFocus) {
        fullscreen = isFocus;
        if (fullscreen) {
          actionText.setText(R.string.in);
          logoView.setEnabled(false);
          ViewUtils.fadeHide(logoView, true);
          ViewUtils.fadeShow(actionText, true);
        } else {
          ViewUtils.fadeHide(actionText, true);
          ViewUtils.fadeShow(logoView, true);
          logoView.setEnabled(true);
        }
        updateContainerVisibility();
        if (NavBarView.this.listener != null) {
          NavBarView.this.listener.onFullscreenChanged(isFocus);
        }
      }
    });
    EventBus.getInstance().subscribe("EVENT_NOPRINT_CHANGE", printChangeListener);
    EventBus.getInstance().subscribe("EVENT_SKYNET_CHANGED", skynetChangedListener);
    EventBus.getInstance()
        .subscribe("EVENT_PAGE_TRANSLATE_CONFIG_UPDATE", translateConfigListener);
    this.logoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onLogoClick();
        }
      }
    });
    this.menuButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onMenuClick(false);
        }
      }
    });
    this.menuButton.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if (listener != null) {
          listener.onMenuClick(true);
        }
        return true;
      }
    });

    // Most callbacks return early in home mode, so the URL view keeps its home state. The progress
    // indicator is only driven when the tab cannot go back and titleMode is off.
    this.webViewContext.getHostListener().addListener(new WebViewListener() {
      private long timestamp = 0L;

      @Override
      public void onStart() {
        super.onStart();

        // A progress of 0 or 100 means no load is underway, so the URL view is shown the finished
        // state of the current page.
        if (webViewContext.getProgress2() == 0 || webViewContext.getProgress2() == 100) {
          // 加载页面的时候显示url.
          urlView.onPageFinished(webViewContext.getPageUrl(),
              webViewContext.getPageTitle());
        }
      }

      @Override
      public void onProgress(int progress) {
        super.onProgress(progress);

        // In home mode the indicator is hidden and the URL view is not told about progress at all.
        if (webViewContext.isHomeMode()) {
          LogUtils.debug(TAG, "onProgressChanged isHome");
          ViewUtils.hide(NavBarView.this.progressIndicator);
          return;
        }
        urlView.onProgressChanged(progress);

        if (titleMode || webViewContext.canGoBackInTab()) {
          ViewUtils.hide(NavBarView.this.progressIndicator);
        } else {
          ViewUtils.show(NavBarView.this.progressIndicator);
        }
      }

      @Override
      public void onReceivedError(int errorCode, String description, String failingUrl) {
        super.onReceivedError(errorCode, description, failingUrl);

        if (webViewContext.isHomeMode()) {
          return;
        }
        urlView.onNavigate(errorCode, description, failingUrl);
        progressIndicator.finish();
      }

      @Override
      public void onFavicon(Bitmap favicon) {
        super.onFavicon(favicon);
        if (webViewContext.isHomeMode()) {
          return;
        }
        urlView.onFavicon(favicon);
      }

      @Override
      public void onUrlChanged(String url) {
        super.onUrlChanged(url);
        if (webViewContext.isHomeMode()) {
          return;
        }
        urlView.onReceivedTitle(url);
      }

      @Override
      public void onPageStarted(String url, Bitmap favicon, String title) {
        super.onPageStarted(url, favicon, title);
        // Find mode is left before the URL view switches pages, so match highlights do not carry
        // over. updateIcons still runs in home mode, because the page URL it reads may have
        // changed.
        if (!webViewContext.isHomeMode()) {

          if (isFindMode()) {
            exitFindMode();
          }
          urlView.onPageStarted(url, favicon, title);
          LogUtils.info("WebIndicator", "onPageStarted " + url);

          if (!webViewContext.canGoBackInTab()) {
            progressIndicator.start();
          }
        }
        updateIcons();
      }

      @Override
      public void onPageFinished(String url, String title) {
        super.onPageFinished(url, title);
        // Unlike the other callbacks, the indicator is finished even in home mode, as long as the
        // tab cannot go back.
        if (!webViewContext.isHomeMode()) {
          urlView.onPageFinished(url, title);
        }
        LogUtils.info("WebIndicator", "onPageFinished " + url);
        if (!webViewContext.canGoBackInTab()) {
          progressIndicator.finish();
        }
      }

      @Override
      public void onResourceLoaded(String url, String title, boolean allowStartPage, int progress) {
        super.onResourceLoaded(url, title, allowStartPage, progress);
        if (isFindMode()) {
          exitFindMode();
        }

        urlView.onLoadUrl(url, title, allowStartPage, progress);
        if (webViewContext.isHomeMode()) {
          ViewUtils.hide(progressIndicator);
        } else {
          progressIndicator.start();
        }
        updateIcons();
      }
    });

    updateIcons();
    initFindInPage();
  }

  /**
   * 点击搜索
   */
  private void onActionClick() {
    String url = "";
    if (urlView != null) {
      url = urlView.getText();
    }
    String actionTextStr = actionText.getText().toString();
    if (actionTextStr.equals(ResourceUtils.getString(R.string.in))) {
      resetInput();
    } else if (actionTextStr.equals(ResourceUtils.getString(R.string.dq))) {
      if (listener != null) {
        listener.onSearch(url);
      }
      hideKeyboard();
    } else {
      if (listener != null) {
        listener.onSearch(SearchEngineManager.buildSearchUrl(url));
      }
      hideKeyboard();
      SearchEngineManager.addSearchHistory(url);
    }
  }

  private EventListener printChangeListener = new EventListener() {
    @Override
    public void onEvent(String event, Object params) {
      updateIcons();
    }
  };

  private EventListener skynetChangedListener = new EventListener() {
    @Override
    public void onEvent(String event, Object params) {
      updateIcons();
    }
  };

  private EventListener translateConfigListener = new EventListener() {
    @Override
    public void onEvent(String event, Object params) {
      updateIcons();
    }
  };

  /**
   * Share and second icons follow the noFootprint and pageTranslate settings. The overflow button
   * follows the per-site config for the current page's host.
   */
  private void updateIcons() {
    boolean mainmode = BrowserSettings.noFootprint.getValue();
    ViewUtils.setVisibility(shareIcon, mainmode ? VISIBLE : GONE);
    boolean translateable = BrowserSettings.pageTranslate.getValue();
    ViewUtils.setVisibility(secondIcon, translateable ? VISIBLE : GONE);

    boolean visible = false;
    if (webViewContext != null) {
      String host = UrlUtils.getHost(webViewContext.getPageUrl());
      visible = (Boolean) SiteConfigManager.getInstance().getSkynetModel(host).getValue();
    }
    ViewUtils.setVisibility(overflowButton, visible ? VISIBLE : GONE);
  }

  private int pendingCount = 0, lastCount = 0;

  /**
   * A zero or negative count hides the badge; a count of 3 shows the text "3".
   */
  public void setBlockCount(int count) {
    if (count <= 0) {
      hideBadge(0);
      return;
    }
    badgeText.setText(String.valueOf(count));
    ViewUtils.show(badgeText);
  }

  public void hideBadge(int dockMode) {
    ViewUtils.hide(badgeText);
  }

  /**
   * Called at the end of initViews, so findInPageView is null until bindWebView has run. A close
   * from the find bar goes through exitFindMode so the nav container comes back.
   */
  private void initFindInPage() {
    findInPageView = (FindInPageView) findViewById(R.id.d7);
    findInPageView.setListener(new FindInPageView.FindListener() {
      @Override
      public void onFindNext() {
        if (listener != null) {
          listener.onFindNext();
        }
      }

      @Override
      public void onFindQuery(String query) {
        if (listener != null) {
          listener.onFindQuery(query);
        }
      }

      @Override
      public void onFindPrevious() {
        if (listener != null) {
          listener.onFindPrevious();
        }
      }

      @Override
      public void onFindClose() {
        exitFindMode();
      }
    });
  }

  public void setFindMatch(int currentIndex, int matchCount, boolean isDoneCounting) {
    findInPageView.setFindMatch(currentIndex, matchCount, isDoneCounting);
  }

  /**
   * Must run once before the bar is used; it also registers this view's listeners on the
   * controller and the EventBus.
   */
  public void bindWebView(WebViewController webViewContext) {
    this.webViewContext = webViewContext;
    initViews(getContext());
  }

  /**
   * 显示关键词搜索
   */
  public void resetInput() {
    if (this.listener != null) {
      this.listener.onPageListSelected(null, themeMode);
      this.listener.onSubmit();
    }
    hideKeyboard();
  }

  /**
   * After hiding the soft keyboard, requestFocus moves focus to this bar itself.
   */
  public void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getWindowToken(), 0);
    requestFocus();
  }

  public void reloadUrl() {
    urlView.focusInput();
  }

  public void refreshView() {
    if (urlView != null) {
      urlView.onDismiss();
    }
    updateIcons();
  }

  /**
   * Swaps the nav container for the find bar and opens it before telling the listener.
   */
  public void enterFindMode() {
    findMode = true;
    ViewUtils.hide(navContainer);
    ViewUtils.show(findInPageView);
    findInPageView.open();
    if (listener != null) {
      listener.onFindOpened();
    }
  }

  /**
   * Notifies onFindClosed on every call, even when find mode was already off, so the page
   * callbacks check isFindMode first.
   */
  public void exitFindMode() {
    findMode = false;
    ViewUtils.hide(findInPageView);
    findInPageView.close();
    ViewUtils.show(navContainer);
    hideKeyboard();
    if (listener != null) {
      listener.onFindClosed();
    }
  }

  public boolean isFindMode() {
    return findMode;
  }

  public WebViewController getWebViewContext() {
    return webViewContext;
  }

  @Override
  public boolean isInEditMode() {
    // Reports edit mode only when the URL view's page mode equals 4; it needs urlView, so it must
    // not run before bindWebView.
    return urlView.getPageMode() == 4;
  }

  public void onButtonClick(View view) {
    urlView.onButtonClick(view);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
  }

  private static final int BAR_HEIGHT = DisplayUtils.dpToPx(42.0F);

  private boolean titleMode = false;

  private boolean hasVideo = false;

  private boolean fullscreen = false;

  /**
   * The menu button shows only when the page has video and the input is not focused. For example,
   * hasVideo true with fullscreen false shows it, and focusing the input hides it.
   */
  private void updateContainerVisibility() {
    if (hasVideo && !fullscreen) {
      ViewUtils.show(menuButton);
    } else {
      ViewUtils.hide(menuButton);
    }
  }

  public void setHasVideo(boolean hasVideo) {
    this.hasVideo = hasVideo;
    updateContainerVisibility();
  }

  public void setInputText(String text) {
    urlView.setInputText(text);
  }

  public void setListener(NavBarListener listener) {
    this.listener = listener;
  }

  public void setTitle(String title) {
    String titleStr = null == title ? "" : title;
    titleText.setText(titleStr);
  }

  /**
   * Each animation runs only when the view's visibility actually changes. R.anim.q is used on the
   * view being shown and R.anim.r on the one being hidden. Leaving title mode does not re-show the
   * indicator; the next onProgress decides that.
   */
  public void setTitleMode(boolean titleMode) {
    if (titleMode) {
      if (!ViewUtils.isVisible(titleText)) {
        AnimUtils.startAnimation(titleText, R.anim.q);
      }
      if (ViewUtils.isVisible(navContainer)) {
        AnimUtils.startAnimation(navContainer, R.anim.r);
      }

      titleText.setVisibility(View.VISIBLE);
      navContainer.setVisibility(View.GONE);
      ViewUtils.hide(progressIndicator);
    } else {
      if (ViewUtils.isVisible(titleText)) {
        AnimUtils.startAnimation(titleText, R.anim.r);
      }
      if (!ViewUtils.isVisible(navContainer)) {
        AnimUtils.startAnimation(navContainer, R.anim.q);
      }
      titleText.setVisibility(View.GONE);
      navContainer.setVisibility(View.VISIBLE);
    }
    titleText.setTextColor(ThemeManager.getTheme().selectedColor);
    // Read by onProgress to keep the indicator hidden while only the title is shown.
    this.titleMode = titleMode;
  }

}
