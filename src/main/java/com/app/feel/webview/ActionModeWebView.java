/*
 * A WebView whose text-selection menu, on API 23 and later, is cut down to the copy and select-all
 * entries plus share, search, open and translate items. startActionMode wraps each platform
 * callback, and onPrepareActionMode reads the selection through JavaScript to decide whether open
 * and translate are shown. A click on a custom item runs script that hands the selection to a
 * JavaScript bridge, which posts onActionSelected to the UI thread, and the menu is closed shortly
 * after. activeActionMode records the mode that got the custom items, so isSelecting and
 * finishActionMode can act on it.
 */
package com.app.feel.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.garralia.feel.R;
import com.z28j.account.AccountManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.view.SafeWebView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionModeWebView extends SafeWebView {

    /**
     * Defaults that initActionLabels replaces with string resources in every constructor.
     */
    public String searchLabel = "Search"; // default
    public String shareLabel = "Share";
    public String openLabel = "Open";
    public String translateLabel = "Translate";
    /**
     * Lowercased titles of copy and select-all items in several languages; menu titles are
     * lowercased before lookup, so every entry must be lowercase to match.
     */
    private Set<String> copyLabels;
    /**
     * Titles of the custom items, in the order they are appended to the menu; onActionItemClicked
     * also uses it to tell custom items from system ones.
     */
    private List<String> actionItemTitles;
    /**
     * The mode the custom items were last added to; cleared by onDestroyActionMode for that same
     * mode or by finishActionMode.
     */
    private ActionMode activeActionMode;

    public ActionModeWebView(Context context) {
        super(context);
        this.initActionLabels();
    }

    public ActionModeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initActionLabels();
    }

    public ActionModeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initActionLabels();
    }

    /**
     * Below API 23 the callback is returned unchanged, because ActionMode.Callback2 needs that
     * level; otherwise preparation and clicks go through the custom menu logic while creation and
     * destruction still reach the original callback.
     */
    private ActionMode.Callback wrapCallback(final ActionMode.Callback callback) {

        if (Build.VERSION.SDK_INT < 23) {
            return callback; // skip custom items.
        }

        return new ActionMode.Callback2() {

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Delegates when the original callback also supplies a content rectangle, so
                    // the floating toolbar is placed as the page's callback wants; otherwise the
                    // default uses the view's bounds.
                    if (callback instanceof ActionMode.Callback2) {
                        ((ActionMode.Callback2) callback).onGetContentRect(mode, view, outRect);
                        return;
                    }
                }
                super.onGetContentRect(mode, view, outRect);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return callback.onCreateActionMode(mode, menu);
            }

            // A "Copy" item is lowercased to "copy" and matches; a null item or null title never
            // matches.
            private boolean isCopyOrSelectAllItem(MenuItem item) {
                if (item == null) {
                    return false;
                }
                CharSequence titleSq = item.getTitle();
                if (titleSq == null) {
                    return false;
                }
                String title = titleSq.toString();
                if (title == null) {
                    return false;
                }
                String lowTitle = title.toLowerCase();
                return copyLabels.contains(lowTitle);
            }

            @Override
            public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {

                // The original callback fills the menu first; its result is ignored and this
                // method returns true on every path so the menu is shown.
                callback.onPrepareActionMode(mode, menu);
                int groupId = 0;

                try {

                    // Items with id 0 are not counted; groupId ends as the group of the last
                    // match, so the custom items join that group.
                    int items = 0;
                    for (int i = 0; i < menu.size(); i++) {

                        MenuItem item = menu.getItem(i);
                        if (item.getItemId() == 0) {
                            continue;
                        }
                        if (isCopyOrSelectAllItem(item)) {
                            items++;
                            groupId = item.getGroupId();
                        }
                    }
                    // Only a menu with exactly two matches, such as Copy and Select all, is
                    // rewritten; with one match or none the menu stays as the original callback
                    // built it.
                    if (items != 2) {
                        return true;
                    }

                    // hide other.
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        // Items with id 0 are hidden and the others stay visible only if they are
                        // copy or select-all; this runs before the custom items are added, so they
                        // are not hidden even though they also get id 0.
                        if (item.getItemId() == 0) {
                            item.setVisible(false);
                            continue;
                        }
                        item.setVisible(isCopyOrSelectAllItem(item));
                    }

                    MenuItem sharesq = null;
                    MenuItem translate = null;
                    if (mode != null && actionItemTitles != null && menu != null) {
                        int size = actionItemTitles.size();

                        for (int i = 0; i < size; i++) {
                            String subItemTitle = actionItemTitles.get(i);

                            // Each custom item is added with id 0 and order 0; open and translate
                            // start hidden until the selection is known.
                            MenuItem item = menu.add(groupId, 0, 0, subItemTitle);
                            if (TextUtils.equals(subItemTitle, openLabel)) {
                                sharesq = item;
                                sharesq.setVisible(false);
                            } else if (TextUtils.equals(subItemTitle, translateLabel)) {
                                translate = item;
                                translate.setVisible(false);
                            }
                        }

                        // Set only when the custom items were actually added.
                        activeActionMode = mode;
                    }

                    final MenuItem openMenuItem = sharesq;
                    final MenuItem translateMenuItem = translate;

                    // The selection arrives later through evaluateJavascript, after this method
                    // has returned, so the changes below act on a menu that may already be on
                    // screen.
                    fetchSelectedText(new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String selection) {

                            if (selection != null) {

                                onTextSelected(selection);

                                for (int i = 0; i < menu.size(); i++) {

                                    MenuItem item = menu.getItem(i);
                                    // Only items with non-zero ids, the kept system items, get an
                                    // intent carrying the selection; the custom items have id 0
                                    // and get none here.
                                    if (item.getItemId() != 0) {
                                        Intent data = new Intent();
                                        data.putExtra(EXTRA_SELECTED_CONTENT, selection);
                                        item.setIntent(data);
                                    }
                                }

                                // Open is revealed only when extractUrl finds a URL, and its
                                // intent carries that URL instead of the whole selection.
                                String textSearch = UrlUtils.extractUrl(selection);
                                if (openMenuItem != null && textSearch != null) {
                                    openMenuItem.setVisible(true);
                                    Intent data = new Intent();
                                    data.putExtra(EXTRA_SELECTED_CONTENT, textSearch);
                                    openMenuItem.setIntent(data);
                                }

                                // With a limit of 500, a 120-character selection reveals translate
                                // and a 600-character one leaves it hidden.
                                if (translateMenuItem != null && selection.length() <= AccountManager.getInstance().getVipConfig().maxTransLength) {
                                    translateMenuItem.setVisible(true);
                                }
                            }
                        }
                    });

                } catch (Throwable e) {

                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                callback.onDestroyActionMode(mode);
                if (activeActionMode == mode) {
                    activeActionMode = null;
                }
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // For a custom title, the intent's extra (set here only for open) goes to
                // onActionSelected, then reportSelection reads the selection again in the page and
                // sends it through the bridge, and the mode finishes 200 ms later; any other title
                // calls onActionSelected with null and then reaches the original callback.
                if (item != null && !TextUtils.isEmpty(item.getTitle())) {

                    String title = item.getTitle().toString();
                    if (actionItemTitles != null && actionItemTitles.contains(title)) {

                        Intent intent = item.getIntent();
                        if (intent != null) {
                            String selected = intent.getStringExtra(EXTRA_SELECTED_CONTENT);

                            if (selected != null) {
                                onActionSelected(title, selected);
                            }
                        }

                        try {
                            // for web, needs report selection if custom menu clicked.
                            reportSelection(title);

                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishActionMode();
                                }
                            }, 200);
                        } catch (Throwable e) {
                            LogUtils.logException(e);
                        }

                        return true;
                    } else {
                        onActionSelected(title, null);
                    }
                }
                return callback.onActionItemClicked(mode, item);
            }
        };
    }

    // 处理text的js callback
    private class SelectionJsBridge {

        ActionModeWebView owner;

        SelectionJsBridge(ActionModeWebView w) {
            owner = w;
        }

        /**
         * Exposed to page script as __SQ_CM_JSInterface; bridge calls arrive off the UI thread, so
         * onActionSelected is posted to it with the arguments in the hook's order, title first.
         */
        @JavascriptInterface
        public void callback(final String text, final String title) {

            AppContext.postToUi(new Runnable() {
                @Override
                public void run() {
                    owner.onActionSelected(title, text);
                }
            });
        }
    }

    /**
     * Runs from every constructor: loads the labels, registers the bridge, then builds both sets,
     * and the labels must be loaded before actionItemTitles is filled since it holds their values.
     */
    private void initActionLabels() {
        searchLabel = ResourceUtils.getString2(R.string.f_);
        shareLabel = ResourceUtils.getString2(R.string.ff);
        openLabel = ResourceUtils.getString2(R.string.dq);
        translateLabel = ResourceUtils.getString2(R.string.v7);

        addJavascriptInterface(new SelectionJsBridge(ActionModeWebView.this), "__SQ_CM_JSInterface");

        copyLabels = new HashSet<String>();
        copyLabels.add("复制");
        copyLabels.add("copy");
        copyLabels.add("復制");
        copyLabels.add("複製");
        // The platform's own copy and select-all strings are added lowercased, covering locales
        // the fixed entries miss.
        String copyLabel = ResourceUtils.getString2(android.R.string.copy);
        if (copyLabel != null) {
            copyLabels.add(copyLabel.toLowerCase());
        }

        copyLabels.add("全选");
        copyLabels.add("select all");
        copyLabels.add("全部選取");
        String selectAllLabel = ResourceUtils.getString2(android.R.string.selectAll);
        if (selectAllLabel != null) {
            copyLabels.add(selectAllLabel.toLowerCase());
        }

        // This order is the order the custom items appear after the kept system items.
        actionItemTitles = new ArrayList<String>();
        actionItemTitles.add(shareLabel);
        actionItemTitles.add(searchLabel);
        actionItemTitles.add(openLabel);
        actionItemTitles.add(translateLabel);
    }

    /**
     * Passes the page's selection to callback; below API 19 it passes null at once without running
     * script.
     */
    private void fetchSelectedText(final ValueCallback<String> callback) {

        List<String> selectedList = new ArrayList<String>();

        if (android.os.Build.VERSION.SDK_INT >= 19) {

            String js = "(function getSelectedText(){var txt;if(window.getSelection){txt=window.getSelection().toString()}else if"
                    + "(window.document.getSelection){txt=window.document.getSelection().toString()}else if"
                    + "(window.document.selection){txt=window.document.selection.createRange().text}return txt})()";

            this.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null) {
                        // The result arrives JSON-encoded; when decoding yields nothing,
                        // surrounding quotes are stripped by hand, so "\"abc\"" becomes abc.
                        String textStr = JsonUtils.fromJson(value, String.class);
                        if (textStr != null) {
                            value = textStr;
                        } else {
                            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                                value = value.substring(1, value.length() - 1);
                            }
                        }
                    }
                    callback.onReceiveValue(value);
                }
            });
        } else {
            callback.onReceiveValue(null); // skip for 4.3 or lower;
        }
    }

    /**
     * Intent extra key under which the selected text, or the URL found in it, is attached to menu
     * items.
     */
    public static String EXTRA_SELECTED_CONTENT = "EXTRA_SELECTED_CONTENT";

    /**
     * The script reads the current selection and passes it with title to the bridge; title is
     * placed inside a double-quoted JavaScript string literal, and below API 19 the same script
     * runs through loadUrl.
     */
    private void reportSelection(String title) {

        String js = "javascript:(function getSelectedText() {var txt;var title = \"" + title
                + "\";if (window.getSelection) { txt = window.getSelection().toString();}"
                + " else if (window.document.getSelection) {txt = window.document.getSelection().toString();}"
                + " else if (window.document.selection) {txt = window.document.selection.createRange().text;}"
                + "__SQ_CM_JSInterface.callback(txt,title);return txt;})()";

        if (android.os.Build.VERSION.SDK_INT >= 19) {
            this.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    System.out.println(value);
                }
            });
        } else {
            loadUrl(js);
        }
    }

    /**
     * Runs on the UI thread with the clicked item's title and the related text, or null for items
     * not in actionItemTitles.
     */
    public void onActionSelected(String actionLabel, String selection) {

        // hook for subclasses; selection may be null.
    }

    /**
     * Runs with each non-null selection read while the menu is prepared.
     */
    public void onTextSelected(String selection) {

        // hook for subclasses.
    }

    public boolean isSelecting() {
        return activeActionMode != null;
    }

    /**
     * Returns true only when there was an active mode to finish.
     */
    public boolean finishActionMode() {

        if (activeActionMode != null) {
            activeActionMode.finish();
            activeActionMode = null;
            return true;
        }
        return false;
    }

    /**
     * Both overloads wrap the callback, so every selection menu this view starts goes through
     * wrapCallback.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(wrapCallback(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return super.startActionMode(wrapCallback(callback), type);
    }
}
