/*
 * Implements the browser's address bar: an inflated row holding a search-engine logo, an HTTPS
 * icon, an ad-block count badge, a text field and one multi-purpose button. Page callbacks store
 * the URL, title and loading flag, and updatePageMode then derives one of four modes from focus
 * and those fields and rearranges the widgets. Focusing or typing runs requestTips, which gathers
 * suggestions from local search, a suggestion fetcher or a hidden WebViewController page. It
 * merges them into the shared tips list under tipsLock and hands a rank-sorted copy to the
 * NavListener. The listener must be set before the field gains focus or its text changes, because
 * publishTips and showDefaultTips call it directly.
 */
package com.z28j.feel.nvbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.adblock.AdBlockManager;
import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.meltera.search.SearchEngineManager;
import com.z28j.gson.model.SearchEngineConfig;
import com.z28j.gson.model.SearchEngineItem;
import com.z28j.gson.model.SearchEngineList;
import com.z28j.jsbridge.StringListHolder;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.jsbridge.JsHandler;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;
import com.z28j.setting.BrowserSettings;
import com.z28j.webctrl.WebViewController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NvUrlView extends LinearLayout {

    private static final String TAG = NvUrlView.class.getSimpleName();
    /**
     * Reference height in pixels for 32dp, computed once when the class loads; onLayout divides
     * the actual height by it to get a scale factor.
     */
    private static final int iconSize = DisplayUtils.dpToPx(32.0F);

    /**
     * Sentinel meaning no page is open; updatePageMode treats it like an empty URL, choosing home
     * mode and never putting it into the text field.
     */
    private static final String DEFAULT_URL = "page://home";

    /**
     * Modes chosen by updatePageMode: edit wins whenever the text field has focus, otherwise
     * loading or view when a real URL is set, otherwise home.
     */
    private static final int MODE_HOME = 1;
    private static final int MODE_VIEW = 2;
    private static final int MODE_LOADING = 3;
    private static final int MODE_EDIT = 4;

    /**
     * Type codes passed as the first Suggestion argument: RES_* for entries and TITLE_* for
     * section headers in the default tips; network and engine tips use 0, the same value as
     * RES_HISTORY.
     */
    private static final int RES_HISTORY = 0;
    private static final int RES_COPY = 4;
    private static final int TITLE_HISTORY = 5;
    private static final int TITLE_COPY = 6;

    /**
     * Preference key whose stored text is compared with the clipboard; when the two match, no
     * clipboard URLs are offered.
     */
    private static final String LAST_DEAL_CLIPBOARD_URL = "LastDealClipboardUrl";
    /**
     * Bridge method and callback names under which tipsJsHandler is registered in the hidden
     * search page.
     */
    private static final String METHOD_SEARCH = "app.search";
    private static final String CALLBACK_TIPS = "onTips";
    private static final String EVENT_SEARCH_CONFIG_CHANGED = "EVENT_SEARCH_CONFIG_CHANGED";
    private static final String EVENT_AD_BLOCK_NEW_BLOCK = "EVENT_AD_BLOCK_NEW_BLOCK";

    private ImageView logoView;
    private EditText urlEditText;
    private IconFontTextView clearButton;
    private View iconContainer;
    private IconFontTextView secureIcon;
    private TextView badgeView;

    private WebViewController webSearchView;

    /**
     * Besides focus, loading, currentUrl and currentTitle are the only state updatePageMode reads;
     * the page callbacks set them first and then refresh.
     */
    private boolean loading = false;
    private String currentUrl = DEFAULT_URL;
    private String currentTitle = null;

    /**
     * Hold dp values until initView converts them to pixels; running that conversion a second time
     * would scale them twice.
     */
    private int iconPadding = 8;
    private int smallPadding = 6;

    /**
     * Set after the first initWebSearch attempt, whether or not it succeeded, so the hidden search
     * page is created at most once.
     */
    private boolean webSearchLoaded = false;
    private NavListener listener;

    /**
     * Suggestions for the current query, written by background tasks and the JS callback and read
     * by publishTips, always under tipsLock. tipsQuery records the text the list belongs to, so a
     * task that finishes after the user typed more discards its result.
     */
    private List<Suggestion> tips = null;
    private Object tipsLock = new Object();
    private String tipsQuery = null;

    /**
     * Handler for the button with id g3 (clearButton): while editing it empties the field;
     * otherwise it asks the listener to stop a load in progress or to reload the page.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.g3) {
                if (urlEditText.isFocused()) {
                    urlEditText.setText("");
                    return;
                }
                if (loading) {
                    if (listener != null) {
                        listener.onStopRequested();
                    }
                } else {
                    if (listener != null) {
                        listener.onReloadRequested();
                    }
                }
            }
        }
    };

    /**
     * Starts as home, so the first focus always counts as a transition into edit mode.
     */
    private int pageMode = MODE_HOME;

    /**
     * Receives suggestion strings that the engine script in the hidden page posts back after
     * requestTips passed it the fetched JSON. With at least 6 incoming strings and more than 4
     * local tips, the local ones are cut to the first 4 before each non-empty string is appended
     * with its index as rank. For example, 8 strings and 7 local tips give 4 + 8 = 12 entries.
     */
    private JsHandler tipsJsHandler = new JsHandler(METHOD_SEARCH, CALLBACK_TIPS) {
        @Override
        public JSONObject invoke(Context ctx, WebView webView, JSONObject args) {
            if (args != null) {
                JSONArray arr = args.optJSONArray("tips");
                synchronized (tipsLock) {
                    if (arr != null) {
                        if (arr.length() >= 6 && tips != null && tips.size() > 4) {
                            tips = tips.subList(0, 4);
                        }
                        for (int i = 0; i < arr.length(); i++) {
                            String r = arr.optString(i);
                            if (!TextUtils.isEmpty(r)) {
                                if (tips == null) {
                                    tips = new ArrayList<Suggestion>();
                                }
                                tips.add(new Suggestion(0, r, SearchEngineManager.buildSearchUrl(r), i + 0));
                            }
                        }
                    }
                }
            }
            // The user may have cleared the field while the script ran; an empty field then
            // publishes an empty list instead of stale tips.
            if (TextUtils.isEmpty(urlEditText.getText().toString())) {
                synchronized (tipsLock) {
                    tips = null;
                }
            }
            publishTips();
            return null;
        }
    };
    /**
     * Reloads the logo whenever the search-engine config changes.
     */
    private EventListener engineChangeListener = new EventListener() {
        @Override
        public void onEvent(String eventName, Object e) {
            refreshEngineIcon();
        }
    };

    /**
     * Maps clipboard text to the URLs extracted from it, so focusing again with the same clipboard
     * does not parse it again.
     */
    private Map<String, List<String>> clipboardCache = new HashMap<>();

    private boolean adBlockPending = false;

    /**
     * Debounces ad-block events: the first one sets adBlockPending and schedules a single badge
     * refresh a second later, and later events in that window are ignored. updateBadge clears the
     * flag, so if updatePageMode refreshed the badge in the meantime, the delayed run does
     * nothing. In edit and home mode the badge stays hidden.
     */
    private EventListener adBlockListener = new EventListener() {
        @Override
        public void onEvent(String eventName, Object e) {
            if (TextUtils.equals(eventName, EVENT_AD_BLOCK_NEW_BLOCK) && !adBlockPending) {
                adBlockPending = true;
                AppContext.postToUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adBlockPending && pageMode != MODE_EDIT && pageMode != MODE_HOME) {
                            updateBadge();
                        }
                    }
                }, 1000L);
            }
        }
    };

    public NvUrlView(Context context) {
        super(context);
        initView(context);
    }

    public NvUrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NvUrlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates the layout into this view and wires every listener; each of the three constructors
     * calls it once. It also subscribes to the engine-config and ad-block events on the shared
     * EventBus.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.am, this, true);

        logoView = (ImageView) findViewById(R.id.g5);
        secureIcon = (IconFontTextView) findViewById(R.id.g4);
        urlEditText = (EditText) findViewById(R.id.g2);
        clearButton = (IconFontTextView) findViewById(R.id.g3);
        iconContainer = findViewById(R.id.g6);
        badgeView = (TextView) findViewById(R.id.g8);

        iconPadding = DisplayUtils.dpToPx(iconPadding);
        smallPadding = DisplayUtils.dpToPx(smallPadding);

        urlEditText.setSelectAllOnFocus(true);
        urlEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // Runs first, so the field already holds the keyword or URL when selectAll runs
                // and when tips are requested.
                updatePageMode();
                if (hasFocus) {
                    try {
                        urlEditText.selectAll();
                    } catch (Throwable ignored) {
                    }
                } else {
                    // Leaving the field clears any suggestion list the listener is showing.
                    if (listener != null) {
                        listener.onTipsChanged(null);
                    }
                }
                if (listener != null) {
                    listener.onFocusChanged(hasFocus);
                }
                if (hasFocus) {
                    requestTips();
                }
            }
        });
        urlEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clear-button visibility follows the text only while editing; outside edit mode
                // updatePageMode controls the button.
                if (urlEditText.isFocused()) {
                    if (!TextUtils.isEmpty(urlEditText.getText())) {
                        clearButton.setVisibility(View.VISIBLE);
                        urlEditText.setHint(ResourceUtils.getString(R.string.o8));
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
                if (listener != null) {
                    listener.onSearchTextChanged(urlEditText.getText().toString());
                }
                // Every text change restarts suggestion gathering, including the setText calls
                // inside updatePageMode and setInputText.
                requestTips();
            }
        });
        urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // GO and DONE hide the keyboard, submit, and move focus to the logo so the field
                // loses it and the bar leaves edit mode; returning false keeps the default
                // processing.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                    if (listener != null) {
                        listener.onSubmitRequested();
                    }
                    logoView.requestFocus();
                }
                return false;
            }
        });
        urlEditText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Posted so the selection happens after the framework's own long-press handling
                // has run.
                urlEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            urlEditText.selectAll();
                        } catch (Throwable ignored) {
                        }
                    }
                }, 0);
                return false;
            }
        });

        logoView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_DOWN and only with a listener set; focus moves to the logo
                // to end editing, and returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onSiteIconTouched();
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                        logoView.requestFocus();
                    }
                }
                return false;
            }
        });

        // Same handling as the logo, but it reports onTitleTouched.
        badgeView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onTitleTouched();
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                        logoView.requestFocus();
                    }
                }
                return false;
            }
        });

        clearButton.setOnClickListener(clickListener);

        // register listener

        EventBus.getInstance().subscribe(EVENT_SEARCH_CONFIG_CHANGED, engineChangeListener);
        EventBus.getInstance().subscribe(EVENT_AD_BLOCK_NEW_BLOCK, adBlockListener);
    }

    /**
     * Picks the mode and redraws. Edit-mode widgets are set only on the transition into edit mode,
     * so typing does not reset the text, while home, view and loading are redrawn on every call.
     * pageMode is stored last because the transition check compares against the previous value.
     */
    private void updatePageMode() {
        int mode;
        if (urlEditText.isFocused()) { // 获取了焦点，称为编辑模式
            mode = MODE_EDIT;
        } else if (!StringUtils.isEmpty(currentUrl) && !currentUrl.equals(DEFAULT_URL)) { // 已有URL加载，称为查看模式
            if (loading) // 加载中
            {
                mode = MODE_LOADING;
            } else // 完成加载
            {
                mode = MODE_VIEW;
            }
        } else { // 都没有，称为首页模式
            mode = MODE_HOME;
        }

        // For a search-results URL this yields the query, which is then shown in place of the raw
        // URL.
        final String keyword = SearchEngineManager.extractQuery(currentUrl);

        if (mode == MODE_EDIT) { // 编辑模式
            if (mode != pageMode) {
                iconContainer.setVisibility(VISIBLE);
                logoView.setVisibility(VISIBLE);
                secureIcon.setVisibility(GONE);
                badgeView.setVisibility(GONE);
                clearButton.setImageResource(R.string.nw);
                clearButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                if (!TextUtils.isEmpty(urlEditText.getText())) {
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setAlpha(1);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                urlEditText.setHint(ResourceUtils.getString(R.string.o8));
                // Entering edit mode on a real page fills the field with the keyword if one was
                // found, otherwise the full URL, and selects it after 100 ms so typing replaces
                // it.
                if (currentUrl != null && !currentUrl.equals(DEFAULT_URL)) {
                    if (!TextUtils.isEmpty(keyword)) {
                        urlEditText.setText(keyword);
                    } else {
                        urlEditText.setText(currentUrl);
                    }
                    if (mode != pageMode) {
                        urlEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    urlEditText.selectAll();
                                } catch (Throwable ignored) {
                                }
                            }
                        }, 100);
                    }
                } else {
                    urlEditText.setText("");
                }
            }
        } else {
            if (mode == MODE_HOME) { // 首页模式
                iconContainer.setVisibility(GONE);
                badgeView.setVisibility(GONE);
                clearButton.setVisibility(GONE);
                urlEditText.setText("");
                urlEditText.setHint(ResourceUtils.getString(R.string.o8));
            } else { // 查看或加载模式
                iconContainer.setVisibility(VISIBLE);
                logoView.setVisibility(GONE);
                if (mode == MODE_LOADING) {
                    clearButton.setVisibility(VISIBLE);
                    clearButton.setImageResource(R.string.nw);
                    clearButton.setBackgroundResource(R.color.b2);
                    clearButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                } else if (mode == MODE_VIEW) {
                    clearButton.setVisibility(VISIBLE);
                    clearButton.setImageResource(R.string.n5);
                    clearButton.setBackgroundResource(R.color.b2);
                    clearButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                }

                if (!BrowserSettings.isShowHttpsIcon()
                        || TextUtils.isEmpty(currentUrl)
                        || !currentUrl.startsWith("https://")) {
                    secureIcon.setVisibility(GONE);
                } else {
                    secureIcon.setVisibility(VISIBLE);
                }

                updateBadge();

                clearButton.setAlpha(0.4f);
                String title = "";
                // readMode 1 shows the page title when there is one and otherwise falls through to
                // the host; 2 shows the whole URL; any other value shows the host. An empty result
                // falls back to the URL, then to "".
                switch (StoragePaths.readMode) {
                    case 1: {
                        if (!TextUtils.isEmpty(currentTitle)) {
                            title = currentTitle;
                            break;
                        }
                    }
                    default: {
                        if (currentUrl != null) {
                            title = UrlUtils.getHost(currentUrl);
                        }
                    }
                    break;
                    case 2: {
                        title = currentUrl;
                    }
                    break;
                }
                if (TextUtils.isEmpty(title)) {
                    if (currentUrl != null) {
                        title = currentUrl;
                    } else {
                        title = "";
                    }
                }

                // The field is emptied and the label is shown as hint text, with the search
                // keyword taking precedence over the title.
                if (!TextUtils.isEmpty(keyword)) {
                    urlEditText.setHint(keyword);
                } else {
                    urlEditText.setHint(title);
                }

                urlEditText.setText("");
            }
        }

        pageMode = mode;
    }

    /**
     * Creates the hidden page that turns engine JSON into tips and registers tipsJsHandler on it,
     * using the current activity. Errors are swallowed and webSearchLoaded is still set, so a
     * failed attempt is never retried; if construction fails the controller stays null and only
     * local tips are published.
     */
    private void initWebSearch() {

        if (webSearchLoaded) {
            return;
        }

        if (webSearchView != null) {
            return;
        }

        try {
            webSearchView = new WebViewController(AppContext.getCurrentActivity());
            webSearchView.loadUrl("file:///android_asset/JsWebSearchEngien.html");
            webSearchView.register(tipsJsHandler);
            refreshEngineIcon();
        } catch (Throwable ignored) {
        }

        webSearchLoaded = true;
    }

    /**
     * Starts a new suggestion round, calling initWebSearch even when the field is not focused.
     * Resetting tips and tipsQuery under the lock invalidates older rounds. An empty field, or one
     * holding the current URL, shows the default clipboard and history tips; otherwise the cleared
     * list is published at once and one background task refills it.
     */
    private void requestTips() {
        synchronized (tipsLock) {
            tips = null;
            tipsQuery = urlEditText.getText().toString();
        }
        initWebSearch();
        if (urlEditText.isFocused()) {
            final String query = urlEditText.getText().toString();
            if (TextUtils.isEmpty(query) || query.equals(currentUrl)) {
                showDefaultTips();
            } else {
                publishTips();
                if (StringUtils.equals(currentUrl, query)) {
                    return;
                }
                // With no engine config, or with custom search on, tips come from
                // SearchSuggestions plus SuggestionFetcher, which is used only when custom search
                // is off; otherwise they come from the engine through the hidden page.
                final SearchEngineConfig config = SearchEngineManager.getCurrentConfig();
                if (config == null || BrowserSettings.isUseCustomSearch()) {
                    TaskScheduler.submit(new Task() {
                        @Override
                        public Object compute() {
                            String[] wordsToNetwork = null;
                            if (!BrowserSettings.isUseCustomSearch()) {
                                wordsToNetwork = SuggestionFetcher.fetch(query);
                            }
                            List<Suggestion> tp = SearchSuggestions.search(query.toString());
                            synchronized (tipsLock) {
                                // Checked under the lock, so a newer round that has already reset
                                // tips is never overwritten with results for an older query.
                                if (!StringUtils.equals(query, tipsQuery)) {
                                    return null;
                                }
                                tips = tp;
                                if (wordsToNetwork != null) {
                                    // Same merge rule as tipsJsHandler: with 6 or more network
                                    // words, local tips past the first 4 are dropped, and the
                                    // words are then appended with ranks 0, 1, 2 and so on.
                                    if (wordsToNetwork.length >= 6 && tips != null && tips.size() > 4) {
                                        tips = tips.subList(0, 4);
                                    }
                                    for (int i = 0; i < wordsToNetwork.length; i++) {
                                        String r = wordsToNetwork[i];
                                        if (!TextUtils.isEmpty(r)) {
                                            if (tips == null) {
                                                tips = new ArrayList<Suggestion>();
                                            }
                                            tips.add(new Suggestion(0, r, SearchEngineManager.buildSearchUrl(r), i + 0));
                                        }
                                    }
                                }
                                return null;
                            }
                        }

                        @Override
                        public void onResult(Object result) {
                            // Publishes only if the bar is visible and the field still holds the
                            // query this task was started for.
                            if (ViewUtils.isNotVisible(logoView)) {
                                return;
                            }

                            Editable text = urlEditText.getText();
                            if (text == null) {
                                return;
                            }

                            if (!StringUtils.equals(query, text.toString())) {
                                return;
                            }

                            publishTips();
                        }
                    });
                } else {
                    TaskScheduler.submit(new Task() {
                        @Override
                        public Object compute() {
                            String json = SearchEngineManager.fetchTips(query, config);
                            synchronized (tipsLock) {
                                // Local tips are stored now; engine tips arrive later through
                                // tipsJsHandler, which appends them to this list.
                                if (StringUtils.equals(query, tipsQuery)) {
                                    tips = SearchSuggestions.search(query.toString());
                                }
                                return json;
                            }
                        }

                        @Override
                        public void onResult(Object result) {
                            if (result == null) {
                                return;
                            }

                            if (ViewUtils.isNotVisible(logoView)) {
                                return;
                            }

                            Editable text = urlEditText.getText();
                            if (text == null) {
                                return;
                            }

                            if (!StringUtils.equals(query, text.toString())) {
                                return;
                            }

                            String json = (String) result;
                            // Non-empty JSON goes to the engine's tipsJs script, whose callback
                            // publishes the list; otherwise the local tips are published directly.
                            // A null result publishes nothing.
                            if (!TextUtils.isEmpty(json) && webSearchView != null) {
                                webSearchView.evaluateJs(config.tipsJs, json);
                            } else {
                                publishTips();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Copies tips under the lock so the sort and the listener call run without holding it, then
     * sorts ascending by rank, counting a null entry as rank 0. Collections.sort is stable, so
     * entries with equal rank keep their insertion order.
     */
    private void publishTips() {
        List<Suggestion> list = new ArrayList<>();
        synchronized (tipsLock) {
            if (tips != null) {
                list.addAll(tips);
            }
        }
        Collections.sort(list, new Comparator() {
            public int compareRank(Suggestion a, Suggestion b) {
                return (a != null ? a.rank : 0) - (b != null ? b.rank : 0);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareRank((Suggestion) o1, (Suggestion) o2);
            }
        });
        listener.onTipsChanged(list);
    }

    /**
     * Builds the list shown for an empty query: up to five clipboard URLs under a header, then
     * search history under another header. The list is passed to the listener unsorted, in this
     * order.
     */
    private void showDefaultTips() {
        List<Suggestion> tips = new ArrayList<>();

        int rank = 0;

        if (BrowserSettings.searchClipboard.getValue()) {
            long l1 = System.currentTimeMillis();
            String next = ClipboardUtils.getShortClipboardText();
            // Clipboard text that is empty or equal to the stored preference value adds nothing.
            if (!StringUtils.equals(next, PreferenceStore.getString(LAST_DEAL_CLIPBOARD_URL, (String) null))
                    && !StringUtils.isEmpty(next)) {
                List<String> urls = clipboardCache.get(next);
                if (urls == null) { // 避免重复找URL
                    urls = UrlUtils.extractUrls(next);
                    clipboardCache.put(next, urls);
                }

                if (urls != null && urls.size() > 0) {
                    tips.add(new Suggestion(TITLE_COPY, ResourceUtils.getString(R.string.is), null, 0));
                    // The counter starts at 1 and the loop breaks once it passes max, so at most 5
                    // URLs are added, ranked 1 to 5.
                    int max = 5;
                    rank = 1;
                    for (String url : urls) {
                        tips.add(new Suggestion(RES_COPY, url, url, rank));
                        if (++rank > max) {
                            break;
                        }
                    }
                }

                ToastUtils.debugLog("clipboard cost " + (System.currentTimeMillis() - l1) + "ms");
            }
        }

        // History is skipped entirely when noFootprint is on.
        if (!BrowserSettings.noFootprint.getValue()) {
            if (BrowserSettings.searchHistory.getValue()) {
                StringListHolder rawhistory = SearchEngineManager.getHistory();
                if (rawhistory != null && rawhistory.items != null && rawhistory.items.size() > 0) {
                    tips.add(new Suggestion(TITLE_HISTORY, ResourceUtils.getString(R.string.o7), null, 0));
                    // Ranks continue after the clipboard block: with no clipboard URLs the history
                    // items get 1, 2, 3 and so on; after five clipboard URLs rank is 6, so they
                    // start at 7.
                    rank++;
                    for (String t : rawhistory.items) {
                        tips.add(new Suggestion(RES_HISTORY, t, SearchEngineManager.buildSearchUrl(t), rank++));
                    }
                }
            }
        }

        LogUtils.info(TAG, "onReturnDefaultTips");
        listener.onTipsChanged(tips);
    }

    /**
     * Shows the block count only when it is positive and the setting allows it; clearing
     * adBlockPending turns the pending delayed refresh into a no-op.
     */
    private void updateBadge() {
        int adBlockCount = AdBlockManager.getInstance().getBlockCount();
        if (adBlockCount > 0 && BrowserSettings.showAdBlockTips.getValue()) {
            badgeView.setVisibility(VISIBLE);
            badgeView.setText(String.valueOf(adBlockCount));
        } else {
            badgeView.setVisibility(GONE);
        }
        adBlockPending = false;
    }

    // 查看模式 首次加载
    public void onLoadUrl(String url, String title, boolean hasError, int progress) {
        LogUtils.info(TAG, "onLoadUrl" + url);
        currentUrl = url;
        currentTitle = title;
        // Loading only for progress strictly between 0 and 100 with no error; 0, 100 or an error
        // leave the bar not loading.
        if (progress > 0 && progress < 100 && !hasError) { // 异步加载
            loading = true;
        } else {
            loading = false;
        }
        updatePageMode();
    }

    // 进度改变
    public void onProgressChanged(int progress) {
        LogUtils.info(TAG, "onProgressChanged " + progress);
        // Intermediate progress only sets the flag without redrawing, so the loading look appears
        // at the next refresh; only 100 triggers one here.
        if (progress == 100) {
            loading = false;
            updatePageMode();
        } else {
            loading = true;
        }

    }

    public void onNavigate(int id, String title, String url) {
        currentUrl = url;
        loading = false;
        // The mode refresh runs half a second later, and the title is not stored.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePageMode();
            }
        }, 500L);
    }

    // 接收标题
    public void onReceivedTitle(String title) {
        LogUtils.info(TAG, "onReceivedTitle" + title);
        currentTitle = title;
        updatePageMode();
    }

    public void onFavicon(Bitmap favicon) {

    }

    // 开始加载
    public void onPageStarted(String url, Bitmap favicon, String title) {
        LogUtils.info(TAG, "onPageStarted" + url);
        currentUrl = url;
        currentTitle = title;
        loading = true;
        updatePageMode();
    }

    // 加载完成
    public void onPageFinished(String url, String title) {
        LogUtils.info(TAG, "onPageFinished" + url);
        currentUrl = url;
        currentTitle = title;
        loading = false;
        updatePageMode();
    }

    public void refreshEngineIcon() {
        // With custom search on, this fixed drawable stays, because the engine icon below is
        // loaded only when custom search is off.
        if (BrowserSettings.isUseCustomSearch()) {
            logoView.setImageResource(R.drawable.bt);
        }
        SearchEngineConfig config = SearchEngineManager.getCurrentConfig();
        String currentEngine = BrowserSettings.getSearchEngine();
        if (config != null && currentEngine != null) {
            SearchEngineList list = SearchEngineManager.getEngineList();
            // Takes the first item whose id matches the selected engine, ignoring case, and whose
            // icon URL is non-empty.
            for (int i = 0; i < list.searchEngineItems.length; i++) {
                SearchEngineItem item = list.searchEngineItems[i];
                if (item != null && !TextUtils.isEmpty(item.id) && !TextUtils.isEmpty(item.iconUrl)) {
                    if (StringUtils.equalsIgnoreCase(currentEngine, item.id)) {
                        if (!BrowserSettings.isUseCustomSearch()) {
                            ImageLoaderUtils.loadImageCached(item.iconUrl, logoView);
                        }
                        break;
                    }
                }
            }
        }
    }

    // callback api

    // 点击动作
    public void onButtonClick(View view) {

    }

    // 面板隐藏
    public void onDismiss() {

    }

    // 请求输入框焦点
    public void focusInput() {
        // Focusing switches the bar into edit mode through the focus listener; the soft keyboard
        // is then toggled.
        urlEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) urlEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 页面模式
    public int getPageMode() {
        // One of the MODE_* values, 1 to 4, as last stored by updatePageMode.
        return pageMode;
    }

    public String getText() {
        return urlEditText.getText().toString();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // f is the bar height over the 32dp reference: at 32dp f is 1 and alpha is 1, and at 16dp
        // f is 0.5 and alpha 0.25. When f squared is under 0.02, as with 4dp giving 0.0156, the
        // bar is fully transparent. Every child is scaled by f, so the contents shrink as the bar
        // collapses.
        float f = (float) (bottom - top) / iconSize;
        final float f2 = f * f;
        if (f2 < 0.02) {
            setAlpha(0f);
        } else {
            setAlpha(f2);
        }
        logoView.setScaleY(f);
        logoView.setScaleX(f);

        secureIcon.setScaleY(f);
        secureIcon.setScaleX(f);

        clearButton.setScaleY(f);
        clearButton.setScaleX(f);

        badgeView.setScaleY(f);
        badgeView.setScaleX(f);

        iconContainer.setScaleY(f);
        iconContainer.setScaleX(f);

        urlEditText.setScaleY(f);
        urlEditText.setScaleX(f);
    }

    public void applyTheme(ThemeColors colors) {
        // Text, hint, logo and button all use selectedColor; the selection highlight is a lighter
        // grey in night mode, and errors while setting it are ignored.
        setBackgroundResource(R.drawable.o);
        logoView.setColorFilter(colors.selectedColor);
        urlEditText.setTextColor(colors.selectedColor);
        urlEditText.setHintTextColor(colors.selectedColor);
        clearButton.setColorFilter(colors.selectedColor);
        try {
            urlEditText.setHighlightColor(colors.nightMode ? Color.rgb(200, 200, 200) : Color.GRAY);
        } catch (Throwable ignored) {
        }
    }

    public void setListener(NavListener listener) {
        this.listener = listener;
    }

    /**
     * Null becomes an empty string and the caret moves to the end; the text change also triggers
     * requestTips.
     */
    public void setInputText(String sb) {
        try {
            if (sb == null) {
                sb = "";
            }
            urlEditText.setText(sb);
            urlEditText.setSelection(urlEditText.getText().length());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Callbacks through which the bar reports user actions, text and focus changes and suggestion
     * lists; onTipsChanged receives null when the field loses focus.
     */
    public interface NavListener {
        void onReloadRequested();

        void onSearchTextChanged(String text);

        void onTipsChanged(List<?> tips);

        // 改变焦点
        void onFocusChanged(boolean isFocused);

        void onStopRequested();

        void onSubmitRequested();

        void onSiteIconTouched();

        void onTitleTouched();
    }
}
