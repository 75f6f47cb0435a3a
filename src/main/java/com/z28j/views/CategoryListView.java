package com.z28j.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.z28j.feel.webapp.CategoryAdapter;
import com.z28j.gson.model.WebAppCategoryInfo;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;

import java.util.List;

/**
 * Vertical list of the web app categories read from online config (a JSON array of
 * WebAppCategoryInfo under CONFIG_KEY). A category whose id is an http(s) URL is a link and is
 * reported through onUrlClick; any other is reported through onCategoryClick. It is a plain
 * LinearLayout so it can sit in a list header (CategoryPanel) or in a page (WebAppHomeFragment).
 */
public class CategoryListView extends LinearLayout {
    public static final String CONFIG_KEY = "root/month_update/webapp_category";

    public interface CategoryListener {
        void onCategoryClick(WebAppCategoryInfo category, int position);

        void onUrlClick(String url);
    }

    public interface CategoryClickListener extends CategoryListener {
    }

    public CategoryListener listener;
    public CategoryClickListener categoryListener;

    private final CategoryAdapter adapter;
    /**
     * A collapsible list is shown only while expanded.
     */
    private final boolean collapsible;

    public CategoryListView(Context context, boolean collapsible) {
        super(context);
        this.collapsible = collapsible;
        setOrientation(VERTICAL);
        adapter = new CategoryAdapter(LayoutInflater.from(context));
    }

    /**
     * Expanding a list that has no rows yet loads them (CategoryPanel expands its list once, when the
     * home pager builds it).
     */
    public void setExpanded(boolean expanded) {
        setVisibility(!collapsible || expanded ? VISIBLE : GONE);
        if (getVisibility() == VISIBLE && getChildCount() == 0) {
            loadCategories(true);
        }
    }

    public void refresh() {
        loadCategories(true);
    }

    /**
     * Reads the categories on a background task. With delayText the config's text is fetched if it
     * has not been loaded yet.
     */
    public void loadCategories(final boolean delayText) {
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                String json = I18nUtils.getStringWithFlag(CONFIG_KEY, delayText);
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                return JsonUtils.fromJsonType(json, new TypeToken<List<WebAppCategoryInfo>>() {
                }.getType());
            }

            @Override
            public void onResult(Object result) {
                showCategories((List<WebAppCategoryInfo>) result);
            }
        });
    }

    private void showCategories(List<WebAppCategoryInfo> categories) {
        if (categories == null) {
            return;
        }
        adapter.setCategories(categories);
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final WebAppCategoryInfo info = (WebAppCategoryInfo) adapter.getItem(i);
            View row = adapter.getView(i, null, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryListener l = listener != null ? listener : categoryListener;
                    if (l == null) {
                        return;
                    }
                    if (info.id != null && info.id.startsWith("http")) {
                        l.onUrlClick(info.id);
                    } else {
                        l.onCategoryClick(info, position);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
