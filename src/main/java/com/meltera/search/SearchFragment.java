/*
 * Runs a single search-engine page: the user types a query, suggestions are fetched in the
 * background and shown in the tips list, and a search, tip tap or nav cell opens a URL and asks
 * for the page to be popped. The engine's SearchEngineConfig arrives either through applyConfig
 * or, in onViewReady, through loadFromArguments, which reads a path from the page arguments and
 * loads the config off the UI thread. Fetched suggestion text is passed through config.tipsJs to a
 * WebViewController running a local asset page. tipsHandler, registered on that controller, turns
 * a JSON tips array into rows. Touching the root view restores the logo and nav grid.
 */
package com.meltera.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.garralia.feel.UrlOpener;
import com.z28j.feel.history.HistoryManager;
import com.z28j.gson.model.SearchEngineConfig;
import com.z28j.gson.model.SearchEngineNav;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.jsbridge.JsHandler;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.view.vividview.VividImageView;
import com.z28j.webctrl.WebViewController;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends PageFragment {
    private ImageView logoView;
    private VividImageView searchButton;
    private EditText searchInput;
    private SearchEngineNavView navView;
    private SearchEngineTipsView tipsView;
    private View tipsContainer;
    private View searchPanel;
    private ImageView backgroundView;

    /**
     * Current engine; it may be set before the view exists and is then applied by onViewReady.
     */
    private SearchEngineConfig config;

    private WebViewController webBridge;


    /**
     * Root content view, kept so applyConfig can paint the engine background colour on it.
     */
    private View rootView2;

    private void performSearch(String text) {
        // The keyboard is hidden before the config check, so it closes even when no search can
        // run.
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        if (config == null || config.targetUrl == null) {
            return;
        }

        try {
            // targetUrl is a format string whose first argument is the encoded query; for "a b"
            // and a target ending "q=%s" the result ends "q=a+b". A bad format or encoding throws,
            // is swallowed, and the page stays open.
            String url = String.format(config.targetUrl, URLEncoder.encode(text, "utf-8"));

            UrlOpener.openUrl(getHostActivity(), url, false);
            requestPop(true);
        } catch (Throwable exp) {

        }
    }

    private void addShortcut(final String url, final String title) {

        // An empty or null URL means nothing is recorded; the history write itself runs on a
        // background task and its result is ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final int color = Color.parseColor("#FF5073");

        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                HistoryManager.getInstance().saveHistory(url, title, false, color, 3);
                return null;
            }

            @Override
            public void onResult(Object result) {

            }
        });
    }

    private JsHandler tipsHandler = new JsHandler("app.search", "onTips") {
        @Override
        public JSONObject invoke(Context ctx, WebView webview, JSONObject input) {
            // A null payload hides the tips; a payload without a tips array changes nothing. Each
            // entry is read with optString, so the string array always has the JSON array's
            // length.
            if (input != null) {
                JSONArray array = input.optJSONArray("tips");
                if (array != null) {
                    String[] tips = new String[array.length()];
                    for (int i = 0; i < tips.length; i++) {
                        tips[i] = array.optString(i);
                    }

                    showTips(tips);
                }
            } else {
                showTips(null);
            }

            return null;
        }
    };


    private void showTips(String[] tips) {
        // Null or empty hides the list and its container; otherwise the list is filled and the
        // logo and nav grid are hidden while suggestions show.
        if (tips == null || tips.length == 0) {
            tipsView.setVisibility(View.GONE);
            tipsContainer.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            tipsContainer.setVisibility(View.VISIBLE);
            tipsView.setData(tips);

            hideSearchPanel();
        }
    }

    private void titleOrDefault() {
        //  如果建议展开，要隐藏建议
        showTips(null);

        // If the logo takes focus, the input loses it, and afterTextChanged then skips fetching
        // until the input is focused again.
        logoView.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        logoView.requestFocus();
        navView.setVisibility(View.VISIBLE);
    }

    private void hideSearchPanel() {
        logoView.setVisibility(View.GONE);
        navView.setVisibility(View.GONE);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.p, container, false);
        logoView = (ImageView) v.findViewById(R.id.c5);
        searchButton = (VividImageView) v.findViewById(R.id.c6);
        searchInput = (EditText) v.findViewById(R.id.bz);
        tipsView = (SearchEngineTipsView) v.findViewById(R.id.c4);
        tipsContainer = v.findViewById(R.id.c0);
        searchPanel = v.findViewById(R.id.c3);
        navView = (SearchEngineNavView) v.findViewById(R.id.c2);
        backgroundView = (ImageView) v.findViewById(R.id.c1);

        webBridge = new WebViewController(getHostActivity());
        searchButton.setColors(Color.rgb(217, 217, 217), Color.rgb(166, 166, 166));

        setTitleResId(R.string.h4);

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while the input has focus trigger a fetch, which runs through
                // executeWithToken with taskManager; empty text skips fetchTips and yields a null
                // result.
                if (searchInput.isFocused()) {
                    final String text = (s != null) ? s.toString() : null;
                    TaskScheduler.executeWithToken(taskManager, new Task() {
                        @Override
                        public Object compute() {
                            if (TextUtils.isEmpty(text)) {
                                return null;
                            }

                            return SearchEngineManager.fetchTips(text, config);
                        }

                        @Override
                        public void onResult(Object result) {
                            // Drop the result if the input changed while fetching
                            Editable editable = searchInput.getText();
                            // For example, a fetch for "ca" that returns after the user typed
                            // "cat" is turned into null, so only tips for the latest text reach
                            // the page.
                            if (editable == null || !StringUtils.isEqual(text, editable.toString())) {
                                result = null;
                            }
                            String r = (result != null) ? result.toString() : null;
                            if (webBridge != null) {
                                if (config != null) {
                                    // The result, or null, is handed to the script named by
                                    // config.tipsJs in the bridge page; the tips list is only
                                    // filled with rows through tipsHandler.
                                    webBridge.evaluateJs(config.tipsJs, r);
                                }
                            }
                        }
                    });
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    performSearch(searchInput.getText().toString());
                    logoView.requestFocus();
                }
                // Returning false leaves the editor's default action handling in place after the
                // search.
                return false;
            }
        });
        tipsView.setSearchTipsListener(new SearchEngineTipsView.TipSelectedListener() {
            @Override
            public void onTipSelected(String str) {
                performSearch(str);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch(searchInput.getText().toString());
            }
        });
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial touch-down resets the page, and returning false does not
                // consume the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    titleOrDefault();
                }
                return false;
            }
        });
        navView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getNav returns null for out-of-range positions, and cells without a URL do
                // nothing on tap.
                SearchEngineNav nav = navView.getNav(position);
                if (nav != null && !TextUtils.isEmpty(nav.url)) {
                    UrlOpener.openUrl(getHostActivity(), nav.url, false);
                    requestPop(true);
                }
            }
        });

        rootView2 = v;
        return v;
    }

    @Override
    protected String getDefaultTitle() {
        return "SearchEngineFragment";
    }

    ///  从一个搜索引擎信息里设置
    public void applyConfig(SearchEngineConfig config) {
        // The config is stored first so a call before view creation is not lost; onViewReady
        // applies it once views exist. Past that point config must be non-null, as its fields are
        // read directly.
        this.config = config;
        if (!viewCreated) {
            return;
        }
        ///    加载logo和导航
        ImageLoaderUtils.loadImageCached(config.logoimg, logoView);

        navView.setData(config.navs);

        if (!TextUtils.isEmpty(this.config.bgcolor)) {
            try {
                int color = Color.parseColor(this.config.bgcolor);
                // With a custom theme active, the theme's whiteColor replaces the engine colour,
                // but only when bgcolor is set and parses; a parse failure leaves the background
                // unchanged.
                if (ThemeManager.isCustomThemeActive()) {
                    color = ThemeManager.getTheme().whiteColor;
                }
                rootView2.setBackgroundColor(color);
            } catch (Throwable exp) {

            }
        }
        if (!TextUtils.isEmpty(this.config.bgimg)) {
            ImageLoaderUtils.loadImageCached(this.config.bgimg, backgroundView);
        }
    }

    @Override
    public void onViewReady() {
        // Bridge page load and handler registration come before the config step; a config already
        // set takes precedence over the page arguments.
        webBridge.loadUrl("file:///android_asset/JsWebSearchEngien.html");
        webBridge.register(tipsHandler);

        if (config != null) {
            applyConfig(config);
        } else {
            loadFromArguments();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the handler registered in onViewReady before the fragment is torn down.
        webBridge.unregister(tipsHandler);

        super.onDestroy();
    }

    /// 从参数里设置，自己拿config
    public void loadFromArguments() {
        Bundle args = getPageArgs();
        if (args != null) {
            final String path = args.getString("KEY_PATH");
            // KEY_PATH is required; without it nothing is loaded. KEY_URL and title are optional,
            // and the shortcut is only saved when KEY_URL is non-empty.
            if (path == null) {
                return;
            }

            String url = args.getString("KEY_URL");

            final String title = args.getString("title");
            if (title != null) {
                setTitle(title);
            }

            addShortcut(url, title);
            setActionBarShown(true, 100L);

            TaskScheduler.executeWithToken(taskManager, new Task() {
                @Override
                public Object compute() {
                    // compute assigns the field directly, so config is already set when onResult
                    // receives the same object as result.
                    config = SearchEngineManager.getEngineConfig(path);
                    return config;
                }

                @Override
                public void onResult(Object result) {
                    // The shadow is shown whether or not a config was found; a null result stops
                    // there.
                    setShadowShown(true);
                    if (result == null) {
                        return;
                    }

                    applyConfig(config);
                    // The site button and the fallback title both depend on a non-empty website:
                    // the config name replaces the title only when no title argument was given and
                    // a website is set.
                    if (config != null && !TextUtils.isEmpty(config.website)) {
                        setRightButton(R.string.mf, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (config != null && !TextUtils.isEmpty(config.website)) {
                                    UrlOpener.openUrl(getHostActivity(), config.website, false);
                                    requestPop(true);
                                }
                            }
                        });
                        if (TextUtils.isEmpty(title) && config.name != null) {
                            setTitle(config.name);
                        }
                    }
                }
            });
        }
    }

}
