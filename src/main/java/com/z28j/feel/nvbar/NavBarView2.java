/*
 * Builds a grid of toolbar buttons for a browser panel and turns taps on them into setting changes
 * or listener calls. rebuildItems reads the toolkit flags in BrowserSettings to decide which
 * NavItem entries exist and how many columns the grid uses, then hands the list to the adapter,
 * whose bindView draws each cell and its check badge from the theme and current settings. Taps go
 * through one switch on NavItem.type: some types only call NavListener, others flip a setting,
 * rebuild the list so badges change, and publish EventBus events. Toolkit and configuration events
 * also trigger a rebuild, and onUrlChanged can swap one item's icon after a bookmark lookup.
 */
package com.z28j.feel.nvbar;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.db.dao.Mark;
import com.garralia.feel.R;
import com.z28j.feel.intercept.PluginManager;
import com.z28j.feel.mark.BookmarkManager;
import com.app.feel.webview.ReaderWebFragment;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.BaseListAdapter;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.iconfont.IconFontTextView;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.account.AccountDialogs;
import com.z28j.account.AccountManager;
import com.z28j.setting.BrowserSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical LinearLayout holding the GridView on top and a 6dp translucent divider below it; only a
 * Context constructor exists, so all setup happens in setUp.
 */
public class NavBarView2 extends LinearLayout {

    private GridView gridView;
    /**
     * Adapter owning the item list; createView inflates one cell and caches its four child views
     * in an ItemHolder, and bindView restyles the cell on every bind, so theme or setting changes
     * show up after notifyDataSetChanged.
     */
    private BaseListAdapter<NavItem, ItemHolder> adapter = new BaseListAdapter<NavItem, ItemHolder>() {
        @Override
        public View createView(Context context, ItemHolder holder) {
            View view = LayoutInflater.from(context).inflate(R.layout.ay, null);
            holder.icon = (IconFontTextView) view.findViewById(R.id.hg);
            holder.title = (TextView) view.findViewById(R.id.hj);
            holder.divider = view.findViewById(R.id.hh);
            holder.badge = (ImageView) view.findViewById(R.id.hi);
            return view;
        }

        @Override
        public ItemHolder createViewHolder() {
            return new ItemHolder();
        }

        @Override
        public void bindView(int position, NavItem item, View view, ItemHolder holder) {
            holder.icon.setImageResource(item.titleRes);
            holder.title.setText(item.label);
            holder.divider.setVisibility(item.showDivider ? VISIBLE : GONE);

            // Mini menu mode hides the label and gives the icon more padding, dp(12) instead of
            // dp(10), plus the item's own padding; for example with mini menu off and an item
            // built with dividerLine2, each side gets dp(10) + dp(2).
            holder.title.setVisibility(BrowserSettings.miniMenu.getValue() ? GONE : VISIBLE);
            int padding = DisplayUtils.dpToPx(BrowserSettings.miniMenu.getValue() ? 12 : 10);
            padding += item.padding;
            holder.icon.setPadding(padding, padding, padding, padding);
            holder.icon.setColorFilter(ThemeManager.getTheme().iconColor);
            holder.title.setTextColor(ThemeManager.getTheme().iconColor);

            view.setAlpha(item.alpha);

            // special buttons
            boolean checked = item.checked;
            if (item.type == 16) {
                checked = BrowserSettings.debugConsole.getValue();
            } else if (item.type == 17) {
                checked = BrowserSettings.openForceScale.getValue();
            } else if (item.type == 18) {
                checked = BrowserSettings.autoDetectVideos.getValue();
            } else if (item.type == 19) {
                checked = BrowserSettings.quickTs.getValue();
            } else if (item.type == 11) {
                checked = BrowserSettings.pageTranslate.getValue();
            }
            if (checked) {
                int color = ThemeManager.getTheme().iconColor;
                holder.badge.setColorFilter(color);
                ViewUtils.show(holder.badge);
            } else {
                ViewUtils.hide(holder.badge);
            }
        }

    };
    /**
     * Receives tap callbacks; it may stay null, and each call site checks for that before use.
     */
    private NavListener listener;
    /**
     * Item whose icon updateMarkItem swaps; the lookup is skipped while this is null.
     */
    private NavItem markItem;

    public NavBarView2(Context context) {
        super(context);
        setUp(context);
    }

    /**
     * Recreates the whole item list on each call, so calling it after any setting change brings
     * visibility, order and checked state in line with current values; entries appear in the fixed
     * order of the checks below, each only when its toolkit flag is on.
     */
    private void rebuildItems() {
        List<NavItem> navItemList = new ArrayList<NavItem>();

        // Extra icon padding per item, in pixels; the NavItem constructor's last argument lands in
        // padding, which bindView adds to the base padding.
        final int dividerLine2 = DisplayUtils.dpToPx(2);
        final int dividerLine1 = DisplayUtils.dpToPx(1);
        final int dividerLine3 = DisplayUtils.dpToPx(3);

        if (BrowserSettings.toolkitQrScan.getValue()) {
            navItemList.add(new NavItem(1, R.string.n9, ResourceUtils.getString2(R.string.of), DisplayUtils.dpToPx(0)));
        }

        if (BrowserSettings.toolkitShare.getValue()) {
            navItemList.add(new NavItem(4, R.string.nd, ResourceUtils.getString2(R.string.to), dividerLine2));
        }

        if (BrowserSettings.toolkitAdMark.getValue()) {
            navItemList.add(new NavItem(2, R.string.n_, ResourceUtils.getString2(R.string.hb), dividerLine2));
        }
        // these toolkit entries are read but not shown
        BrowserSettings.toolkitReader.getValue();
        BrowserSettings.toolkitNovel.getValue();
        BrowserSettings.toolkitPictureMode.getValue();
        if (BrowserSettings.toolkitFindInPage.getValue()) {
            navItemList.add(new NavItem(12, R.string.na, ResourceUtils.getString2(R.string.l2), dividerLine2));
        }
        if (BrowserSettings.toolkitSavePage.getValue()) {
            navItemList.add(new NavItem(13, R.string.mk, ResourceUtils.getString2(R.string.t5), dividerLine2));
        }
        if (BrowserSettings.toolkitTranslate.getValue()) {
            navItemList.add(new NavItem(11, R.string.nq, ResourceUtils.getString2(R.string.qd), dividerLine2));
        }
        BrowserSettings.toolkitViewSource.getValue();
        if (BrowserSettings.toolkitResource.getValue()) {
            navItemList.add(new NavItem(6, R.string.page_resources, ResourceUtils.getString2(R.string.page_resources), dividerLine2));
        }
        if (BrowserSettings.toolkitSiteSetting.getValue()) {
            navItemList.add(new NavItem(14, R.string.tw, ResourceUtils.getString2(R.string.tw), dividerLine2));
        }
        if (BrowserSettings.toolkitAddHome.getValue()) {
            navItemList.add(new NavItem(8, R.string.n2, ResourceUtils.getString2(R.string.hg), dividerLine3));
        }
        if (BrowserSettings.toolkitGenerateQrCode.getValue()) {
            navItemList.add(new NavItem(15, R.string.n4, ResourceUtils.getString2(R.string.l6), dividerLine3));
        }
        if (BrowserSettings.toolkitForceScale.getValue()) {
            navItemList.add(new NavItem(17, R.string.ny, ResourceUtils.getString2(R.string.qe), dividerLine1));
        }
        if (BrowserSettings.toolkitDetectVideo.getValue()) {
            navItemList.add(new NavItem(18, R.string.mz, ResourceUtils.getString2(R.string.detect_videos), dividerLine1));
        }
        // Type 19 is offered only on API 23 (M) and later, even when its toolkit flag is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (BrowserSettings.toolkitQuickTs.getValue()) {
                NavItem item = new NavItem(19, R.string.mw, ResourceUtils.getString2(R.string.s1), dividerLine1);
                navItemList.add(item);
            }
        }
        if (BrowserSettings.toolkitConsole.getValue()) {
            navItemList.add(new NavItem(16, R.string.nb, ResourceUtils.getString2(R.string.aw), dividerLine1));
        }
        // Type 7 has no live-setting case in bindView, so its checked flag is copied from the
        // skynet setting here and refreshed only by a rebuild.
        if (BrowserSettings.toolkitSkynet.getValue()) {
            NavItem skynetItem = new NavItem(7, R.string.nm, ResourceUtils.getString2(R.string.fq), dividerLine2);
            if (BrowserSettings.skynet.getValue()) {
                skynetItem.checked = true;
            }
            navItemList.add(skynetItem);
        }
        BrowserSettings.toolkitAdBlock.getValue();

        // 4 columns, 6 in landscape
        int rowItems = 4;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rowItems = 6;
        }
        // Fewer items than a full row shrink the column count so cells spread across the width: 3
        // items in portrait give 3 columns, 9 items give 4 columns over three rows.
        gridView.setNumColumns(navItemList.size() <= rowItems ? navItemList.size() : rowItems);
        adapter.setItemList(navItemList);
    }

    /**
     * Order matters: gridView must exist before rebuildItems calls setNumColumns, while the
     * adapter and configListener are field initializers and so are already set when they are
     * attached or subscribed here.
     */
    private void setUp(Context context) {
        setOrientation(VERTICAL);

        gridView = new GridView(context);
        addView(gridView);
        gridView.setPadding(DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(15));
        gridView.setSelector(R.color.b2);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setAdapter(adapter);

        View divider = new View(context);
        addView(divider, LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(6));
        divider.setBackgroundResource(R.drawable.bx);
        divider.setAlpha(0.3F);

        // Sets the grid background from the current theme's panel color and rebinds cells so icon
        // tints match.
        applyColor(ThemeManager.getTheme().panelColor);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null model ends the tap with no action.
                NavItem item = adapter.getModelAt(position);
                if (item == null) return;
                // A type with no case here, or a null listener for a callback-only type, makes the
                // tap do nothing.
                switch (item.type) {
                    case 1:
                        if (listener != null) {
                            listener.onFirstItem();
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onSecondItem();
                        }
                        break;
                    case 3:
                        if (listener != null) {
                            listener.onThirdItem();
                        }
                        break;
                    case 4:
                        if (listener != null) {
                            listener.onFourthItem();
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onFifthItem();
                        }
                        break;
                    case 6:
                        if (listener != null) {
                            listener.onSixthItem();
                        }
                        break;
                    case 7:
                        // The message is shown only when the setting is about to turn on, since
                        // the check reads the value before it is flipped.
                        if (!BrowserSettings.skynet.getValue()) {
                            MessageDialog.showError(ResourceUtils.getString2(R.string.uz));
                        }
                        // Rebuild right after flipping so the item's checked flag, copied from
                        // this setting, updates before the event and listener callback run.
                        BrowserSettings.skynet.setValue(!BrowserSettings.skynet.getValue());
                        rebuildItems();
                        EventBus.getInstance().publish("EVENT_SKYNET_CHANGED");

                        if (listener != null) {
                            listener.onSkynetToggled();
                        }
                        break;
                    case 8:
                        if (listener != null) {
                            listener.onAddToHome();
                        }
                        break;
                    case 9:
                        if (listener != null) {
                            listener.onPageItem(ReaderWebFragment.defaultReaderMode);
                        }
                        break;
                    case 10:
                        if (listener != null) {
                            listener.onPageItem(ReaderWebFragment.readerModePaged);
                        }
                        break;
                    case 11:
                        // Toggling translation publishes a config update and a reload of the
                        // current page, then notifies the listener.
                        BrowserSettings.pageTranslate.setValue(!BrowserSettings.pageTranslate.getValue());
                        rebuildItems();
                        EventBus.getInstance().publish("EVENT_PAGE_TRANSLATE_CONFIG_UPDATE");
                        EventBus.getInstance().publish("EVENT_RELOAD_CURRENT_PAGE"); // reload
                        if (listener != null) {
                            listener.onTranslateToggled();
                        }
                        break;
                    case 12:
                        if (listener != null) {
                            listener.onTwelfthItem();
                        }
                        break;
                    case 13:
                        if (listener != null) {
                            listener.onThirteenthItem();
                        }
                        break;
                    case 14:
                        if (listener != null) {
                            listener.onFourteenthItem();
                        }
                        break;
                    case 15:
                        if (listener != null) {
                            listener.onGenerateQrCode();
                        }
                        break;
                    case 16:
                        // Debug console and forced scaling also switch the matching plugin through
                        // PluginManager with the new setting value before publishing their config
                        // event.
                        BrowserSettings.debugConsole.setValue(!BrowserSettings.debugConsole.getValue());
                        rebuildItems();
                        PluginManager.getInstance().setPluginOpen("vconsole", BrowserSettings.debugConsole.getValue());
                        EventBus.getInstance().publish("EVENT_DEBUG_CONSOLE_CONFIG_UPDATE");
                        break;
                    case 17:
                        BrowserSettings.openForceScale.setValue(!BrowserSettings.openForceScale.getValue());
                        rebuildItems();
                        PluginManager.getInstance().setPluginOpen("force_scale", BrowserSettings.openForceScale.getValue());
                        EventBus.getInstance().publish("EVENT_FORCE_SCALE_CONFIG_UPDATE");
                        break;
                    case 18:
                        BrowserSettings.autoDetectVideos.setValue(!BrowserSettings.autoDetectVideos.getValue());
                        rebuildItems();
                        EventBus.getInstance().publish("EVENT_VIDEO_DETECT_CONFIG_UPDATE");
                        EventBus.getInstance().publish("EVENT_RELOAD_CURRENT_PAGE");
                        break;
                    case 19:
                        // Non-VIP users who already reached the VIP config's maxQuickTSCount
                        // cannot toggle: the setting is forced off and a VIP prompt is shown,
                        // whose Runnable turns it back on and rebuilds. For example with a max of
                        // 3 and a count of 3 the prompt appears; with a count of 2 the tap toggles
                        // normally.
                        if (!AccountManager.getInstance().isVip() && BrowserSettings.quickTsCount.getValue() >= AccountManager.getInstance().getVipConfig().maxQuickTSCount) {
                            BrowserSettings.quickTs.setValue(false);
                            rebuildItems();
                            AccountDialogs.promptVip(AppContext.getCurrentFrame(), ResourceUtils.getString2(R.string.s1), String.format(ResourceUtils.getString2(R.string.us), AccountManager.getInstance().getVipConfig().maxQuickTSCount + ""), new Runnable() {
                                @Override
                                public void run() {
                                    BrowserSettings.quickTs.setValue(true);
                                    rebuildItems();
                                }
                            });
                            // Returning here skips the normal toggle below.
                            return;
                        }
                        BrowserSettings.quickTs.setValue(!BrowserSettings.quickTs.getValue());
                        rebuildItems();
                        // After turning it on, a non-VIP user with a zero count gets a message
                        // carrying the max count.
                        if (BrowserSettings.quickTs.getValue() && !AccountManager.getInstance().isVip() && BrowserSettings.quickTsCount.getValue() == 0) {
                            MessageDialog.showError(String.format(ResourceUtils.getString2(R.string.ur), AccountManager.getInstance().getVipConfig().maxQuickTSCount + ""));
                        }
                        break;
                    case 20:
                        if (listener != null) {
                            listener.onPageItem(ReaderWebFragment.readerModeScroll);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Returning true marks the long press as consumed, so the grid does not also report it as
        // a click.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemLongPress();
                }
                return true;
            }
        });
        rebuildItems();

        // Both events rebuild the items, which rereads toolkit flags and recomputes the column
        // count after a rotation.
        EventBus.getInstance().subscribe("EVENT_TOOLKIT_CONFIG_CHANGED", configListener);
        EventBus.getInstance().subscribe("EVENT_CONFIGURATION_CHANGED", configListener);
    }

    /**
     * Does nothing for a null url or while listener or markItem is null. Otherwise submits a Task
     * whose compute looks the url up in BookmarkManager and whose onResult picks markItem's icon
     * resource by whether a Mark was found, then rebinds the grid.
     */
    private void updateMarkItem(final String url) {
        if (url == null) return;
        if (listener != null && adapter != null && markItem != null) {
            TaskScheduler.submit(new Task() {
                @Override
                public Object compute() {
                    Mark mark = BookmarkManager.getInstance().findByUrl(url);
                    return mark;
                }

                @Override
                public void onResult(Object result) {
                    super.onResult(result);

                    boolean added = result != null;
                    markItem.titleRes = added ? R.string.lt : R.string.ni;
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Repaints the grid background and rebinds cells so their tints are read again from the theme.
     */
    public void applyColor(int color) {
        if (gridView != null)
            gridView.setBackgroundColor(color);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Rebinds at once with the current icon; when the bookmark lookup finishes, updateMarkItem
     * rebinds again with the new one.
     */
    public void onUrlChanged(String url) {
        updateMarkItem(url);
        adapter.notifyDataSetChanged();
    }

    /**
     * Child views of one inflated cell, found once in createView and reused on every bind.
     */
    private static class ItemHolder {
        IconFontTextView icon;
        TextView title;
        View divider;
        ImageView badge;
    }

    /**
     * One grid entry: type selects the tap action and the badge rule, titleRes is the icon
     * resource passed to setImageResource, label the text, padding extra icon padding in pixels,
     * alpha the opacity of the whole cell.
     */
    private static class NavItem {
        public int type;
        public int titleRes;
        public String label;
        public boolean showDivider = false;
        public int padding = 0;
        public boolean checked = false;
        public float alpha = 1.0F;

        /**
         * showDivider, checked and alpha keep their defaults; callers set checked afterwards when
         * needed.
         */
        public NavItem(int type, int resId, String label, int padding) {
            this.type = type;
            this.titleRes = resId;
            this.label = label;
            this.padding = padding;
        }
    }

    /**
     * Rebuilds on any subscribed event, ignoring the action name and data.
     */
    private EventListener configListener = new EventListener() {
        @Override
        public void onEvent(String action, Object data) {
            rebuildItems();
        }
    };

    public void setListener(NavListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from tap and long-press handling; types 7 and 11 flip their setting and rebuild
     * before calling back, while onPageItem receives a ReaderWebFragment reader mode.
     */
    public interface NavListener {
        void onFirstItem();

        void onSecondItem();

        void onThirdItem();

        void onFourthItem();

        void onFifthItem();

        void onSixthItem();

        void onAddToHome();

        void onTwelfthItem(); // find in page

        void onThirteenthItem(); // save page

        void onFourteenthItem();

        void onGenerateQrCode();

        void onPageItem(int readerMode);

        void onTranslateToggled();

        void onSkynetToggled();

        void onItemLongPress();
    }
}
