/*
 * Serves as a base for settings pages that show one list: it creates a borderless ListView backed
 * by a SettingAdapter, and subclasses supply rows through createItems. Rows are rebuilt when the
 * view is ready and again on each page return, so they track current settings. refreshAdapter only
 * redraws the rows already held.
 */
package com.z28j.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garralia.feel.R;
import com.z28j.mango.base.BaseListView;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.settings.SettingAdapter;
import com.z28j.mango.settings.SettingItem2;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;

import java.util.ArrayList;

public abstract class BaseListFragment extends PageFragment {
    private ListView listView;
    private SettingAdapter adapter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView view = new BaseListView(getHostActivity());
        listView = view;
        view.setBackgroundResource(R.color.w);
        view.setDividerHeight(0);
        view.setVerticalScrollBarEnabled(false);
        view.setSelector(R.color.b2);
        adapter = new SettingAdapter(inflater);
        view.setAdapter(adapter);
        setTitleResId(R.string.tg);
        return view;
    }

    @Override
    public void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);
        setRootColor(theme.panelColor);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        refreshItems();
    }

    /**
     * Called on view ready and on each page return; the returned list replaces the adapter's items
     * every time.
     */
    protected abstract ArrayList<SettingItem2> createItems();

    @Override
    public void onPageReturn() {
        super.onPageReturn();
        refreshItems();
        // Reapplied after returning so the root color follows the current theme.
        applyTheme(ThemeManager.getTheme());
    }

    protected void refreshItems() {
        ArrayList<SettingItem2> items = createItems();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public void refreshAdapter() {
        // The adapter exists only after createContentView, so calls made before the view is
        // created are ignored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
