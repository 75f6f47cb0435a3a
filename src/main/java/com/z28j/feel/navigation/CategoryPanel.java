/*
 * Builds a panel from a MarkList constructed around a CategoryListView, and turns clicks in either
 * one into page or URL requests to the outer CategoryListener. A category click opens a
 * WebAppListFragment for that category. A mark click either opens a MarkFragment for a host
 * string, or routes a MarkRecord's URL through AppLinkRouter before telling the listener. The
 * panel subscribes to configuration change events during setup.
 */
package com.z28j.feel.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.garralia.feel.R;
import com.z28j.feel.mark.MarkFragment;
import com.z28j.feel.mark.MarkList;
import com.z28j.feel.mark.MarkRecord;
import com.z28j.feel.webapp.WebAppListFragment;
import com.z28j.gson.model.WebAppCategoryInfo;
import com.z28j.magsite.cache.AppLinkRouter;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.listview.ListItem;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.views.CategoryListView;

/**
 * Panel showing the web app categories above the list of marks.
 */
public class CategoryPanel extends RelativeLayout {

    protected MarkList listAdapter;
    protected CategoryListView categoryView;
    /**
     * Set from outside after construction. Until then, category and URL clicks are dropped.
     */
    public CategoryListener listener;

    /**
     * Forwards every configuration change event to onConfigurationChanged(), whatever the event
     * data.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(String eventName, Object data) {
            CategoryPanel.this.onConfigurationChanged();
        }
    };

    public interface CategoryListener {
        void onAppSelected(PageFragment page);
        void onUrlSelected(String url);
    }

    public CategoryPanel(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        // Leaves 42 dp free below the list.
        setPadding(0, 0, 0, DisplayUtils.dpToPx(42.0F));
        EventBus.getInstance().subscribe("EVENT_CONFIGURATION_CHANGED", eventListener);
        categoryView = new CategoryListView(context, true);
        categoryView.categoryListener = new CategoryListView.CategoryClickListener() {
            @Override
            public void onCategoryClick(WebAppCategoryInfo info, int pos) {
                // Categories without an id are ignored, as are all clicks while no listener is
                // set.
                if (info != null && info.id != null && listener != null) {
                    WebAppListFragment wa_page = new WebAppListFragment();
                    wa_page.setCategory(info);
                    wa_page.opensExternally = true;
                    listener.onAppSelected(wa_page);
                    AnalyticsUtils.newEvent("ClickWebAppCategory")
                            .addParam("index", pos + "")
                            .addParam("m_id", info.id)
                            .send();
                }
            }

            @Override
            public void onUrlClick(final String url) {
                if (listener != null) {
                    listener.onUrlSelected(url);
                }
            }
        };
        listAdapter = new MarkList(context, categoryView, null, false);
        listAdapter.setSelector(R.color.a_);
        listAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                AnalyticsUtils.newEvent("ClickMarkItem_1").send();
                // Position 0 holds no model item, so row pos reads model pos - 1. For example, the
                // third row (pos 2) reads model 1.
                if (pos > 0) {
                    ListItem item = (ListItem) listAdapter.getAdapter().getModelAt(pos - 1);
                    if (item != null && item.extra != null) {
                        // The type of extra decides the target: a String is a host path for a
                        // MarkFragment, and a MarkRecord carries a URL.
                        if (item.extra instanceof String) {
                            String check_url = (String) item.extra;
                            MarkFragment marks = new MarkFragment();
                            marks.hostPath = check_url;
                            listener.onAppSelected(marks);
                        } else if (item.extra instanceof MarkRecord) {
                            MarkRecord record = (MarkRecord) item.extra;
                            // When AppLinkRouter handles the URL, the listener is not told.
                            if (AppLinkRouter.getInstance().handleUrl(record.getUrl())) {
                                return;
                            }
                            if (listener != null) {
                                listener.onUrlSelected(record.getUrl());
                            }
                        }
                    }
                }
            }
        });
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(listAdapter, lp);
        // During setup the category view is expanded and the list is refreshed twice, once with
        // true and once without an argument.
        categoryView.setExpanded(true);
        listAdapter.refresh(true);
        listAdapter.refresh();
    }

    private void onConfigurationChanged() {
        int screen_width = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Refreshes the category view first, then the list.
     */
    public void refresh() {
        if (categoryView != null) {
            categoryView.refresh();
        }
        listAdapter.refresh();
    }
}
