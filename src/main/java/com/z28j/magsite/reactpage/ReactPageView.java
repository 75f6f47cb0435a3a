/*
 * Provides the shared frame for a site page: a vertical layout with a row of site tabs on top, a
 * subclass content view below, and a page docker driving both. The constructor fixes the order:
 * resolve the sites, createDocker, add the tabs, createView, setupDocker (which fills the tabs and
 * selects site 0), then bindListeners. Tab clicks go through selectSite, which marks the tab,
 * clears the content with clearView and calls the docker's loadSite. Docker events, plus loading,
 * title, full-screen and site changes, are forwarded to at most one optional ReactPageListener.
 */
package com.z28j.magsite.reactpage;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.z28j.magsite.pagedocker.BasePageDocker;
import com.z28j.magsite.reactmodel.BaseReactPageModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.magsite.reactmodel.ReactSiteInfo;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.view.tab.CategoryTabAdapter;
import com.z28j.mango.view.tab.CategoryTabView;
import com.z28j.mango.view.tab.TabItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactPageView<RealReactPageModel extends BaseReactPageModel, RealPageDocker extends BasePageDocker>
        extends LinearLayout {

    protected RealPageDocker docker;

    protected boolean fullScreen = false;

    protected Context context;

    protected ReactSiteInfo[] sites;

    /**
     * Index into sites of the last selected tab; it changes only after selectSite's bounds and
     * docker checks pass.
     */
    private int selectedIndex = 0;

    private View contentView;

    private CategoryTabView siteTabs;
    private CategoryTabAdapter siteAdapter;

    private ReactPageListener listener;

    public ReactPageView(Context context, MagSiteAppModel
            MagSiteAppModel,
                         RealReactPageModel RealReactPageModel,
                         ReactSiteInfo[] sites) {
        super(context);
        this.context = context;
        this.sites = sites;
        // Sites passed by the caller win. The model's launcher sites are used only when the
        // argument is null and the model has a launcher, so the model must be non-null whenever
        // sites is null.
        if (sites == null && RealReactPageModel.launcher != null) {
            this.sites = RealReactPageModel.launcher.sites;
        }

        // components
        docker = createDocker(context, MagSiteAppModel, RealReactPageModel);

        // site tabs
        setOrientation(LinearLayout.VERTICAL);
        siteTabs = new CategoryTabView(this.context);

        siteAdapter = new CategoryTabAdapter();
        siteTabs.setAdapter(siteAdapter);

        // The initial tab background comes from the current theme; applyTheme repaints it later.
        siteTabs.setBackgroundColor(ThemeManager.getTheme().whiteColor);

        // Added before the content view, so the tabs sit above it in the vertical layout.
        addView(siteTabs,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Runs after createDocker, so a subclass may use docker here, as the web page does to get
        // its WebView. The setupDocker call that follows selects site 0 and calls clearView, so
        // fields set here must already exist. No ReactPageListener can be set yet, so that first
        // selection sends no notifications.
        contentView = createView(context);
        // A null content view is allowed; then only the tabs are added.
        if (contentView != null) {
            addView(contentView,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        // bind datas
        setupDocker(context);

        // bind listeners
        bindListeners();
    }

    public abstract View createView(Context context);

    public abstract RealPageDocker createDocker(
            Context context,
            MagSiteAppModel MagSiteAppModel,
            RealReactPageModel RealReactPageModel);

    protected abstract void bindListeners();

    public void applyTheme(ThemeColors colors) {
        siteTabs.setBackgroundColor(colors.whiteColor);
    }

    public void setLoading(boolean isLoading) {
        if (listener != null) {
            listener.onLoadingChanged(isLoading);
        }
    }

    public void setLoadingDelayed(boolean isLoading, long delayTimeMillis) {
        if (listener != null) {
            listener.onLoadingDelayed(isLoading, delayTimeMillis);
        }
    }


    protected abstract void clearView();

    /**
     * Destroys the docker once and nulls it, which also makes any later selectSite call return
     * early; the context reference is dropped too.
     */
    public void release() {
        if (docker != null) {
            docker.destroy();
            docker = null;
        }
        context = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void setFullScreen(boolean bool) {
        fullScreen = bool;
        if (listener != null) {
            listener.onFullScreenChanged(bool);
        }
    }

    //--------------------------- call of docker ---------------------------//
    private void setupDocker(Context context) {
        // Docker events are mapped onto this view: runnables are queued with View.post, messages
        // become titles, and the docker's loading flag is forwarded as the full-screen state.
        // Errors are ignored here.
        docker.addListener(new BasePageDocker.DockerListener() {

            @Override
            public void onPostRunnable(Runnable runnable) {
                post(runnable);
            }

            @Override
            public void onError(String error, int severity) {
            }

            @Override
            public void onMessage(String message) {
                setTitle(message);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                setFullScreen(isLoading);
            }
        });

        siteTabs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                selectSite(index);
            }
        });

        populateSites(sites);
    }

    //-------------------------------- call of view --------------------------------//
    private void selectSite(int index) {
        // A null sites array, an index outside it or a released docker makes this a no-op, so an
        // empty or null sites array never reaches loadSite.
        if (sites == null || index < 0 || index >= sites.length ||
                docker == null) {
            return;
        }

        selectedIndex = index;
        // item selected
        int length = siteAdapter.getCount();
        // Only the tab at index ends up selected; the loop relies on the adapter holding one item
        // per site, as populateSites builds it.
        for (int j = 0; j < length; j++) {
            TabItem item = (TabItem) siteAdapter.getItem(j);
            if (index == j) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }
        siteAdapter.notifyDataSetChanged();

        ReactSiteInfo site = sites[selectedIndex];

        // The old content is cleared before the new site loads.
        clearView();
        docker.loadSite(site);

        if(listener != null) {
            // The listener first gets a loading request delayed by 200 ms, then the selected index
            // and site.
            listener.onLoadingDelayed(true, 200);
            listener.onSiteSelected(selectedIndex, site);
        }
    }

    private void populateSites(ReactSiteInfo[] sites) {

        // The tabs are shown only for two or more sites; with one site or none the row is hidden
        // but still filled.
        if (sites != null && sites.length >= 2) {
            siteTabs.setVisibility(View.VISIBLE);
        } else {
            siteTabs.setVisibility(View.GONE);
        }

        List<TabItem> list = new ArrayList<>();
        if (sites != null) {
            for (ReactSiteInfo ss : sites) {
                // Each tab is labelled with the site's n field and starts unselected;
                // selectSite(0) then marks the first one.
                list.add(new TabItem(ss.n, false));
            }
        }
        // update adapter
        siteAdapter.setItemList(list);
        // update first state
        selectSite(0);
    }

    public void setReactPageListener(ReactPageListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        if(listener != null) {
            listener.onTitleChanged(title);
        }
    }

    public interface ReactPageListener {
        void onSiteSelected(int index, ReactSiteInfo site);

        void onTitleChanged(String title);

        void onFullScreenChanged(boolean isFullScreen);

        void onLoadingDelayed(boolean isDelay, long delayTimeMillis);

        void onLoadingChanged(boolean isLoading);
    }
}
