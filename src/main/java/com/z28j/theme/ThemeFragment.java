/*
 * Page that shows theme options in a three-column grid, with a title-bar button that opens a
 * light, dark or follow-system chooser. Tapping a grid item applies that option through
 * com.z28j.theme.ThemeManager, while the current colors are read from the imported mango
 * ThemeManager. Each chooser entry writes the night-mode settings, then calls reloadTheme to
 * repaint the host activity, its window and this page. The adapter is created in createContentView
 * and filled in onViewReady, so that order is needed.
 */
package com.z28j.theme;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.z28j.account.AccountDialogs;
import com.garralia.feel.MainApplication;
import com.garralia.feel.R;
import com.z28j.mango.frame.ActionButton;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.theme.ThemeOption;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.view.row.ButtonItem;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.setting.BrowserSettings;

public class ThemeFragment extends PageFragment {

    private ThemeAdapter adapter;
    private GridView gridView;
    private FrameLayout container;

    /**
     * Re-initializes the application, then pushes the resulting theme to the host activity, its
     * window and this fragment, in that order; the host steps are skipped if the fragment is
     * detached.
     */
    private void reloadTheme() {
        MainApplication.initSyncMode();
        FrameActivity hostActivity = getHostActivity2();
        if (hostActivity != null) {
            hostActivity.applyTheme(ThemeManager.getTheme());
            hostActivity.applyThemeToWindow();
        }
        applyTheme(ThemeManager.getTheme());
    }

    @Override
    public View createContentView(final LayoutInflater inflater, final ViewGroup parent,
                                  final Bundle savedInstanceState) {
        container = new FrameLayout(getHostActivity());
        gridView = new GridView(getHostActivity());
        gridView.setNumColumns(3);
        adapter = new ThemeAdapter();
        gridView.setSelector(R.color.b2);
        gridView.setAdapter(adapter);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Padding and spacing are raw pixel values, not converted from dp, so their visual size
        // varies with screen density.
        gridView.setPadding(40, 40, 40, 40);
        gridView.setHorizontalSpacing(20);
        gridView.setVerticalSpacing(20);
        gridView.setVerticalScrollBarEnabled(false);

        setTitleResId(R.string.g9);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ThemeOption option = adapter.getModelAt(position);
                if (option != null) {
                    // An already checked option goes through AccountDialogs.promptVip with a
                    // Runnable that applies it; an unchecked option is applied at once. Null
                    // options are ignored.
                    if (option.checked) {
                        AccountDialogs.promptVip(ThemeFragment.this, null, null, new Runnable() {
                            @Override
                            public void run() {
                                // Fully qualified because the imported ThemeManager is the mango
                                // class, which has no applyTheme(option, flag) shown here.
                                com.z28j.theme.ThemeManager.applyTheme(option, true);
                            }
                        });
                    } else {
                        com.z28j.theme.ThemeManager.applyTheme(option, true);
                    }
                }
            }
        });

        container.addView(gridView, -1, -1);
        // Calling applyTheme here also installs the right title-bar button, whose label depends on
        // the current mode.
        applyTheme(ThemeManager.getTheme());
        return container;
    }

    @Override
    protected String getDefaultTitle() {
        return "ThemeFragment";
    }

    @Override
    public void applyTheme(ThemeColors themeColors) {
        super.applyTheme(themeColors);
        // With follow-system on, the flag is the negation of the system dark mode; otherwise it is
        // true whenever no custom theme is active. Its only use is picking the button label.
        boolean darkMode;
        if (BrowserSettings.nightModeFollowSystem.getValue()) {
            darkMode = !AppContext.isDarkMode();
        } else {
            darkMode = !ThemeManager.isCustomThemeActive();
        }
        int titleResId = darkMode ? R.string.mu : R.string.nk;
        // Each applyTheme call replaces the button, so after reloadTheme the label matches the new
        // mode.
        setRightButton(new ActionButton(titleResId, DisplayUtils.dpToPx(12.0F), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ItemGroup group = new ItemGroup(getHostActivity());
                group.setTitle(R.string.db);

                final ButtonItem itemLight = new ButtonItem(R.string.ja, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowserSettings.nightMode.setValue(false);
                        // An explicit choice turns off follow-system so the stored nightMode value
                        // is what reloadTheme applies.
                        BrowserSettings.nightModeFollowSystem.setValue(false);
                        reloadTheme();
                        group.dismiss();
                    }
                });
                final ButtonItem itemDark = new ButtonItem(R.string.db, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowserSettings.nightMode.setValue(true);
                        BrowserSettings.nightModeFollowSystem.setValue(false);
                        reloadTheme();
                        group.dismiss();
                    }
                });
                group.addItem(itemLight);
                group.addItem(itemDark);

                final ButtonItem itemFollowSystem;
                // The follow-system entry is offered only on Android 10 (Q) and later; on older
                // releases it stays null and is skipped in the preselection below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    itemFollowSystem = new ButtonItem(R.string.bw, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BrowserSettings.nightModeFollowSystem.setValue(true);
                            reloadTheme();
                            group.dismiss();
                        }
                    });
                    group.addItem(itemFollowSystem);
                } else {
                    itemFollowSystem = null;
                }
                // Preselection order: follow-system if set and offered; otherwise dark when a
                // custom theme is active; otherwise light. For example, on Android 9 with
                // follow-system stored as true, dark or light is marked instead.
                if (BrowserSettings.nightModeFollowSystem.getValue() && itemFollowSystem != null) {
                    itemFollowSystem.setSelected(true);
                } else if (ThemeManager.isCustomThemeActive()) {
                    itemDark.setSelected(true);
                } else {
                    itemLight.setSelected(true);
                }
                group.show();
            }
        }));
    }

    @Override
    public void onViewReady() {
        // Runs after createContentView, where the adapter was created, so the grid is filled from
        // the theme items only once the view exists.
        adapter.setItemList(com.z28j.theme.ThemeManager.getThemeItems());
    }
}
