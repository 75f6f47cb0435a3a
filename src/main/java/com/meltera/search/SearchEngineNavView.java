/*
 * Shows a grid of search-engine shortcut cells, each an optional icon and title built from a
 * SearchEngineNav. setData copies the given array into the adapter's list. The adapter's bindView
 * styles each cell from the item's icon URL, tint, title and text colour. getNav returns the item
 * behind a grid position, or null when the position is out of range, for click handlers to use.
 */
package com.meltera.search;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.gson.model.SearchEngineNav;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.view.BaseListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchEngineNavView extends GridView {

    /**
     * Adapter set once in init; createView inflates a cell and caches its icon and title views in
     * a NavHolder, which bindView then fills for each position.
     */
    private BaseListAdapter<SearchEngineNav, NavHolder> adapter = new BaseListAdapter<SearchEngineNav, NavHolder>() {
        @Override
        public NavHolder createViewHolder() {
            return new NavHolder();
        }

        @Override
        public View createView(Context context, NavHolder holder) {
            View view = LayoutInflater.from(context).inflate(R.layout.a3, null);
            holder.icon = (ImageView) view.findViewById(R.id.dt);
            holder.title = (TextView) view.findViewById(R.id.du);
            return view;
        }

        @Override
        public void bindView(int position, SearchEngineNav item, View view, NavHolder holder) {
            // A null item hides both parts, leaving an empty cell in the grid.
            if (item == null) {
                holder.icon.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
                return;
            }

            if (TextUtils.isEmpty(item.iconUrl)) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                boolean set = false;
                // Tint rule: null leaves the icon's filter as it was; a parsable value such as
                // "#FF0000" filters the icon red; an empty or unparsable value falls back to the
                // theme's accent colour, since Color.parseColor throws on formats it does not
                // know.
                if (item.tint != null) {
                    if (!TextUtils.isEmpty(item.tint)) {
                        try {
                            int color = Color.parseColor(item.tint);
                            holder.icon.setColorFilter(color);
                            set = true;
                        } catch (Throwable ignored) {
                        }
                    }

                    if (!set) {
                        holder.icon.setColorFilter(ThemeManager.getTheme().accentColor);
                    }
                }

                ImageLoaderUtils.loadImageCached(item.iconUrl, holder.icon);
            }
            if (TextUtils.isEmpty(item.title)) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(item.title);

                boolean set = false;
                // Same rule as the icon tint: a null textColor keeps the current text colour,
                // while an empty or unparsable one uses the theme accent.
                if (item.textColor != null) {
                    if (!TextUtils.isEmpty(item.textColor)) {
                        try {
                            int color = Color.parseColor(item.textColor);
                            holder.title.setTextColor(color);
                            set = true;
                        } catch (Throwable ignored) {
                        }
                    }

                    if (!set) {
                        holder.title.setTextColor(ThemeManager.getTheme().accentColor);
                    }
                }
            }
        }
    };

    public SearchEngineNavView(Context context) {
        super(context);

        init(context);
    }

    public SearchEngineNavView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SearchEngineNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        setAdapter(adapter);
    }

    private class NavHolder {
        public ImageView icon;
        public TextView title;
    }

    /**
     * Bounds-checked against the adapter count so a stale or negative position yields null instead
     * of reaching getItem.
     */
    public SearchEngineNav getNav(int pos) {
        if (pos < 0 || pos >= adapter.getCount()) {
            return null;
        }
        return (SearchEngineNav) adapter.getItem(pos);
    }

    /**
     * A null array clears the grid by passing an empty list; otherwise every element is copied in
     * array order into a new list.
     */
    public void setData(SearchEngineNav[] navs) {
        List<SearchEngineNav> list = new ArrayList<SearchEngineNav>();
        if (navs != null) {
            Collections.addAll(list, navs);
        }
        adapter.setItemList(list);

    }
}
