/*
 * Connects the home-screen grid of subscribed web apps to the subscription store and the browser.
 * attachWebView stores the web view controller and calls setupGrid, which builds the adapter,
 * wires the grid's click, drag, drop, edit-mode and long-click listeners, subscribes to an
 * icon-title config event and then loads the apps. loadWebApps submits tasks to TaskScheduler: on
 * first run it seeds default apps from a config string and then calls itself again; on later runs
 * it refreshes recommendations, fetches all apps and replaces the adapter's items only when the
 * order of ids has changed. A long click enters edit mode, and exitEditMode leaves it and calls
 * saveHomeOrder, which writes the grid back to the store only if a delete or a drag set the dirty
 * flag.
 */
package com.meltera.webtab;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.z28j.widget.DragGridView;
import com.z28j.db.dao.WebApp;
import com.garralia.feel.R;
import com.app.feel.webview.WebViewController;
import com.z28j.feel.navigation.WebAppAdapter;
import com.z28j.feel.webapp.WebAppSubscriptionManager;
import com.z28j.gson.model.RecomendConfig;
import com.z28j.gson.model.WebAppInfo;
import com.z28j.common.BlackListChecker;
import com.z28j.common.ChannelFlag;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewStateUtils;
import com.z28j.setting.BrowserSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Home表格中间层
 */

public class WebAppGridPresenter {

    /**
     * Callbacks fired when the first long click enters edit mode and when exitEditMode leaves it.
     */
    public interface GridActionListener {
        void onEditStarted();

        void onEditEnded();
    }

    /**
     * Set by a delete click or any drag move; saveHomeOrder writes the grid order to the store
     * only while this is true.
     */
    private boolean dirty = false;
    private int unusedCount = 0;

    /**
     * Presenter-level edit flag: set by the first long click and cleared only in exitEditMode.
     */
    private boolean editMode = false;
    private WebAppAdapter adapter;
    private WebViewController webView;
    /**
     * Must be set before a long click or exitEditMode, since both call it without a null check.
     */
    public GridActionListener listener;
    private WebBrowser browser;

    public WebAppGridPresenter(WebBrowser browser) {
        this.browser = browser;
    }

    /**
     * Runs from attachWebView, so webView is already set when the item click handler below uses
     * it.
     */
    private void setupGrid() {
        //setup DragGridView
        List<WebApp> items = WebAppSubscriptionManager.getInstance().getAllApps();
        // A null result from the store becomes an empty list, so the adapter always starts with a
        // list.
        if (items == null) {
            items = new ArrayList<>();
        }
        adapter = new WebAppAdapter(browser.getContext(), items, browser.getmColumnNum(), browser.getCellWidth());
        // Removes the app from the adapter only; the store is updated later by saveHomeOrder,
        // which is why dirty is set here.
        adapter.setClickListener(new WebAppAdapter.WebAppClickListener() {
            @Override
            public void onWebAppClick(View view, int position, WebApp item) {
                dirty = true;
                adapter.remove(item);
                AnalyticsUtils.newEvent("DeleteWebApp").
                        addParam("m_id", item.getWid()).
                        addParam("category", item.getCategory()).
                        addParam("name", item.getName()).send();
                ToastUtils.debugLog("onCloseApp %s", item.getName());
            }
        });
        browser.gridView.setAdapter(adapter);
        browser.gridView.setOnDragListener(new DragGridView.DragListener() {
            @Override
            public void onDragStart(int pos) {

            }

            @Override
            public void onDragMove(int pos, int newPos) {
                // Any reordering marks the grid dirty, even one that ends with the item back in
                // its original place.
                dirty = true;
            }
        });
        browser.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsUtils.newEvent("active_report")
                        .addParam("type", "home_click")
                        .send();
                // Resolves the tapped position to its app; a null item ends the click with only
                // the analytics event sent.
                WebApp item = (WebApp) adapter.getItem(position);
                if(item == null) {
                    return;
                }
                // In edit mode a tap goes to the host listener instead of opening the app, and
                // taps that happen during a drag are ignored.
                if (editMode) {
                    if (browser.gridView.isDragging()) {
                        return;
                    }
                    webView.getHostListener().onAppSelected(item);
                }
                else {
                    if(adapter == null || browser == null)
                        return;
                    // Normal mode: the current tab is closed first, then the browser loads the
                    // app's URL.
                    webView.closeCurrentTab();
                    browser.loadUrl(item.getUrl());
                    String cat = item.getCategory();
                    // Recommended apps carry a "recomend_" category prefix added in
                    // refreshRecommend; the first tap strips it, for example "recomend_news"
                    // becomes "news", saves the app and reloads the grid.
                    if (cat != null && cat.startsWith("recomend_")) {
                        cat = cat.substring("recomend_".length());
                        item.setCategory(cat);
                        WebAppSubscriptionManager.getInstance().updateApp(item);
                        loadWebApps();
                    }
                    // Uses the stripped category, so a tapped recommendation is reported under its
                    // plain category; apps with category "CUSTOM" are not reported.
                    if (cat != null && !cat.equals("CUSTOM")) {
                        //上报
                        AnalyticsUtils.newEvent(browser.getContext().getString(R.string.sf)).
                                addParam("m_id", item.getWid()).
                                addParam("category", item.getCategory()).
                                addParam("name", item.getName()).send();
                        AnalyticsUtils.newEvent("TGClick").addParam("tg_id", item.getWid()).send();

                    }
                }
            }
        });
        browser.gridView.setOnDropListener(new DragGridView.DropListener() {
            @Override
            public void onDrop() {
                // A drop only matters while a drag is active; in edit mode it makes view j2
                // visible again before the drag ends.
                if (browser.gridView.isDragging()) {
                    if (editMode) {
                        ViewStateUtils.setVisibilityById(browser.gridView, R.id.j2, View.VISIBLE);
                    }
                    browser.gridView.endDrag();
                }
            }
        });
        browser.gridView.setOnEditModeChangeListener(new DragGridView.EditModeListener() {
            @Override
            public void onEditModeChanged(boolean editMode) {
                // The parameter is the grid's own edit state and shadows the field; it only
                // controls whether the adapter shows hidden items.
                WebAppGridPresenter.this.adapter.setShowHidden(editMode);
            }
        });
        browser.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The first long click enters edit mode: labels are hidden, the notice bar is
                // hidden for now, the listener is told, j2 is removed and j5 is made invisible.
                // Later long clicks only hide j2 again.
                if (!editMode) {
                    editMode = true;
                    if (adapter != null)
                        adapter.setHideLabels(editMode);
                    browser.setNoticeBarHideTmp(true);
                    listener.onEditStarted();
                    ViewStateUtils.setVisibilityById(browser.gridView, R.id.j2, View.GONE);
                    ViewStateUtils.setVisibilityById(browser.gridView, R.id.j5, View.INVISIBLE);
                } else {
                    ViewStateUtils.setVisibilityById(browser.gridView, R.id.j2, View.GONE);
                }
                // Every long click starts a drag from the pressed position, whether or not edit
                // mode was already on.
                browser.gridView.startDrag(position);
                return false;
            }
        });

        // Listen config changed action
        EventBus.getInstance().subscribe("EVENT_ICON_TITLE_CONFIG_CHANGE", dataChangeListener);

        // Reload the applications
        loadWebApps();
    }

    //拉取推荐
    private void refreshRecommend() {
        // Recommendations are skipped on this channel and on blacklisted devices.
        if (ChannelFlag.isFuliChannel()) {
            return;
        }
        if (BlackListChecker.isBlackListedDevice(browser.getContext(), true))
            return;
        try {
            // The config supplies refresh_time and max_num; if the config string is empty or does
            // not parse, the interval stays 0 (refresh on every call) and at most 3 apps are
            // inserted.
            String cfgJson = I18nUtils.getString("root/month_update/recomend_refresh_config");
            RecomendConfig cfg = null;
            long interval = 0;
            int MAX_NUM = 3;
            if (!TextUtils.isEmpty(cfgJson)) {
                cfg = JsonUtils.fromJson(cfgJson, RecomendConfig.class);
                if (cfg != null) {
                    interval = cfg.refresh_time;
                    MAX_NUM = cfg.max_num;
                }
            }
            long last = PreferenceStore.getLong("LAST_RECOMEND_REFRESH_TIME", 0);
            // Throttle: with last=1000 and interval=500, a call at time 1200 returns early and a
            // call at 1500 goes ahead.
            if (System.currentTimeMillis() < last + interval) {
                return;
            }
            //尝试更新
            String recomendJson = I18nUtils.getString("root/week_update/home_recomend");
            if (TextUtils.isEmpty(recomendJson)) {
                return;
            }
            List<WebAppInfo> recomendList = JsonUtils.fromJsonType(recomendJson, new com.google.gson.reflect.TypeToken<List<WebAppInfo>>() {
            }.getType());
            //set sub flag
            Set<String> subedIds = WebAppSubscriptionManager.getInstance().getSubscribedIds();
            // Adds the category prefix that the item click handler later strips, and marks apps
            // that are already subscribed.
            for (WebAppInfo info : recomendList) {
                info.category = "recomend_" + info.category;
                if (subedIds.contains(info.id)) {
                    info.isSub = true;
                } else {
                    info.isSub = false;
                }
            }
            // Clears earlier recommendations before the new ones are inserted, so they don't pile
            // up from one refresh to the next.
            WebAppSubscriptionManager.getInstance().removeRecommended();
            int count = 0;
            // Inserts unsubscribed apps in list order until count reaches MAX_NUM; with MAX_NUM 3
            // and the list [subscribed, A, B, subscribed, C, D], it inserts A, B and C.
            for (WebAppInfo info : recomendList) {
                if (!info.isSub) {
                    WebAppSubscriptionManager.getInstance().insertApp(info.category, info);;
                    ++count;
                }
                if (count >= MAX_NUM) {
                    break;
                }
            }
            // The timestamp is stored only after a full pass; a thrown exception skips it, so the
            // next call tries again.
            PreferenceStore.putLong("LAST_RECOMEND_REFRESH_TIME", System.currentTimeMillis());
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

    }

    public void loadWebApps() {
        //刷新首次
        if (PreferenceStore.getBoolean("IsFirstInitWebApps", true)) {
            TaskScheduler.submit(new Task() {
                @Override
                public Object compute() {
                    // A blacklisted device returns null, so the flag stays true and seeding is
                    // tried again on the next load.
                    if (BlackListChecker.isBlackListedDevice(browser.getContext(), true))
                        return null;
                    String recomendJson = I18nUtils.getString("root/month_update/default_home_webapps");
                    if (!TextUtils.isEmpty(recomendJson)) {
                        List<WebAppInfo> recomendList;
                        try {
                            recomendList = JsonUtils.fromJsonType(recomendJson, new com.google.gson.reflect.TypeToken<List<WebAppInfo>>() {
                            }.getType());
                            //set sub flag
                            Set<String> subedIds = WebAppSubscriptionManager.getInstance().getSubscribedIds();
                            for (WebAppInfo info : recomendList) {
                                if (subedIds.contains(info.id)) {
                                    info.isSub = true;
                                } else {
                                    info.isSub = false;
                                }
                            }
                            // Apps flagged tg are skipped when the non-strict blacklist check
                            // matches; every other app is inserted under its own category.
                            for (WebAppInfo info : recomendList) {
                                if (info.tg) {
                                    if (BlackListChecker.isBlackListedDevice(AppContext.getApplication(), false)) {
                                        continue;
                                    }
                                }
                                WebAppSubscriptionManager.getInstance().insertApp(info.category, info);
                            }
                            // The flag is cleared only after all inserts succeed; a parse or
                            // insert failure leaves it set for another attempt.
                            PreferenceStore.putBoolean("IsFirstInitWebApps", false);
                            return recomendList;
                        } catch (Throwable e) {
                            LogUtils.logException(e);
                        }
                    }
                    return null;
                }

                @Override
                public void onResult(Object result) {
                    // A non-null result means seeding succeeded; the recursive call now takes the
                    // regular path because the flag is false.
                    if (result != null) {
                        loadWebApps();
                    }
                }
            });
        } else {  //常用路径
            // Regular path: compute refreshes recommendations and fetches the apps, and onResult
            // updates the adapter.
            TaskScheduler.submit(new Task() {
                @Override
                public void onResult(Object result) {
                    if (result != null) {
                        boolean eq = false;
                        try {
                            List<WebApp> newItems = (List<WebApp>) result;
                            List<Object> items = adapter.getItems();
                            // The lists count as equal only if they are the same size and every id
                            // matches in order; [1,2,3] against [1,3,2] breaks at i=1 and replaces
                            // the items. Two empty lists leave eq false, so setItems still runs.
                            if (items != null && items.size() == newItems.size()) {
                                if (items.size() > 0) {
                                    for (int i = 0; i < items.size(); ++i) {
                                        WebApp webApp = (WebApp) items.get(i);
                                        WebApp newApp = (WebApp) newItems.get(i);
                                        // Compares ids and treats two null ids as equal.
                                        if (webApp.getId() == null ? newApp.getId() != null : !webApp.getId().equals(newApp.getId())) {
                                            break;
                                        }
                                        if (i == items.size() - 1) {
                                            eq = true;
                                        }
                                    }
                                }
                            }
                        }catch (Throwable e) {}
                        if (!eq) {
                            adapter.setItems((List) result);
                        }
                    }
                    // Runs after every regular load, even when result is null; onResume reloads
                    // only while the store reports loaded.
                    WebAppSubscriptionManager.getInstance().setLoaded(false);
                }

                @Override
                public Object compute() {
                    // Runs before getAllApps so that newly inserted recommendations appear in the
                    // same load.
                    refreshRecommend();
                    return WebAppSubscriptionManager.getInstance().getAllApps();
                }
            });
        }
    }

    /**
     * Redraws the grid from the adapter's current items and does not touch the store.
     */
    private EventListener dataChangeListener = new EventListener() {
        @Override
        public void onEvent(String name, Object data) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public void moveItem(int fromIndex, int toIndex) {
        // Passes the two positions to adapter.resizeCovers.
        adapter.resizeCovers(fromIndex, toIndex);
    }

    public void setListener(GridActionListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the grid is used: setupGrid builds the adapter, and item clicks use
     * webView.
     */
    public void attachWebView(WebViewController view) {
        this.webView = view;
        setupGrid();
    }

    protected void onResume() {
        // Reloads only when the subscription store reports that it has loaded.
        if (WebAppSubscriptionManager.getInstance().isLoaded()) {
            loadWebApps();
        }
    }

    public void saveHomeOrder() {
        // Nothing is written unless a delete or drag has set dirty.
        if (dirty) {
            TaskScheduler.submit(new Task() {
                @Override
                public Object compute() {
                    LogUtils.info("HOME_GRID", "----------------------");
                    // The adapter's items are read inside compute and their ids are set to null
                    // before the whole list goes to replaceAll in grid order.
                    List items = adapter.getItems();
                    for (WebApp item : (List<WebApp>) items) {
                        item.setId(null);
                        LogUtils.info("HOME_GRID", item.getName());
                    }
                    WebAppSubscriptionManager.getInstance().replaceAll(items);
                    return null;
                }

                @Override
                public void onResult(Object result) {
                    // Reloads after saving so the grid matches what the store now holds.
                    loadWebApps();
                }
            });
        }
    }


    public void notifyChanged() {
        // Runs the same redraw as the config-change event, passing null for both the event name
        // and the data.
        dataChangeListener.onEvent(null, null);
    }

    public void exitEditMode() {
        // Does nothing outside edit mode; otherwise it ends any active drag, restores the notice
        // bar, saves the order, hides j2 and tells the listener.
        if (editMode) {
            editMode = false;
            if (adapter != null)
                adapter.setHideLabels(editMode);
            if (browser.gridView.isDragging()) {
                browser.gridView.setSelected(false);
                browser.gridView.endDrag();
            }
            browser.setNoticeBarHideTmp(false);
            saveHomeOrder();
            ViewStateUtils.setVisibilityById(browser.gridView, R.id.j2, View.GONE);
            // j5 comes back only when the icon-title setting is on; otherwise it stays as the long
            // click left it.
            if (BrowserSettings.isShowIconTitle()) {
                ViewStateUtils.setVisibilityById(browser.gridView, R.id.j5, View.VISIBLE);
            }
            listener.onEditEnded();
        }
    }
    public boolean isEditMode() {
        return editMode;
    }
}
