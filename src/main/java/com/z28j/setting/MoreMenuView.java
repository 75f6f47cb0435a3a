/*
 * Builds a menu panel that shows a grid of setting entries, an optional promotional logo and a
 * touch-driven button, and hands every user action to one MoreMenuListener. The constructor
 * inflates the layout, builds the fixed item list and wires the grid to an inner adapter. It then
 * sizes the columns, applies the theme, computes the update red dot, subscribes to event-bus
 * events and loads the logo. The adapter reads BrowserSettings and ThemeManager on every getView,
 * so a changed setting only shows after notifyDataSetChanged. Each item's integer id drives both
 * its badge colouring and its click dispatch.
 */
package com.z28j.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.gson.model.MenuLogo;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.model.UpdateConfig;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.upgrade.UpgradeManager;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuView extends LinearLayout {
    /**
     * Null until setListener is called. Every dispatch checks it, so a click before then only
     * sends the analytics events and, for id 10, still runs the red-dot bookkeeping.
     */
    private MoreMenuListener listener;
    /**
     * Assigned in init and used by getView to inflate rows, so init must run before the grid asks
     * for any view.
     */
    private LayoutInflater inflater;
    private ImageView logoView;

    private IconFontTextView moreButton;
    private GridView gridView;

    /**
     * Menu entries in grid order. buildItems replaces the list once, and it is then read by the
     * adapter, findItem and updateRedDot, which also mutates showRedDot in place.
     */
    private List<MenuItem2> items = new ArrayList<>();
    private View container;

    /**
     * Badge tints chosen in getView by item id: yellow for 13, purple for 1, brown or tan for 2,
     * teal or green for 3, red for 7.
     */
    private int colorYellow = Color.parseColor("#FFC500");
    private int colorPurple = Color.parseColor("#AE77E5");
    private int colorBrown = Color.parseColor("#A78584");
    private int colorTan = Color.parseColor("#BEA386");
    private int colorTeal = Color.parseColor("#0AA284");
    private int colorGreen = Color.parseColor("#77C08B");
    private int colorRed = Color.parseColor("#DA434E");


    public interface MoreMenuListener {
        void onUpdateClick();

        void onHistoryClick();

        void onBookmarksClick();

        void onDownloadsClick();

        void onPasswordClick();

        void onPrivacyClick();

        void onClearCacheClick();

        void onLogoClick(String url);

        void onLogoDefaultClick();

        void onShareClick();

        void onThemeToggleClick();

        void onFeedbackClick();

        void onHelpClick();

        void onTextSizeClick();

        void onNotificationToggleClick();

        void onMoreButtonTouch();
    }

    /**
     * Adapter over items that recycles row views, keeping each row's child views in an ItemHolder
     * stored as the view tag.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which stays stable because the list never changes
            // after buildItems.
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            View view;
            // A fresh row is inflated with a null root, so the layout_ attributes of the row XML's
            // root are not applied. The font is applied only here, and recycled rows keep it.
            if (convertView == null) {
                holder = new ItemHolder();
                view = inflater.inflate(R.layout.ak, null);
                holder.iconFont = view.findViewById(R.id.fi);
                holder.label = view.findViewById(R.id.fl);
                holder.redDot = view.findViewById(R.id.fj);
                holder.image = view.findViewById(R.id.fk);
                FontUtils.applyFont(view);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
                view = convertView;
            }

            final MenuItem2 item = (MenuItem2) getItem(position);
            holder.iconFont.setImageResource(item.iconRes);
            holder.label.setText(item.title);

            holder.redDot.setVisibility(item.showRedDot ? View.VISIBLE : View.GONE);

            // Picks a per-id state colour and decides whether the badge image is shown. For
            // example, fullScreenType 2 gives brown with the badge visible, 1 gives tan with the
            // badge visible, and 0 gives the theme colour with the badge hidden.
            ThemeColors themeColors = ThemeManager.getTheme();
            int mainColor = themeColors.mainMode;
            boolean needShowImage = false;
            if (item.id == 13) {
                mainColor = ThemeManager.isCustomThemeActive() ? colorYellow : themeColors.mainMode;
                needShowImage = ThemeManager.isCustomThemeActive();
            } else if (item.id == 1) {
                mainColor = BrowserSettings.noFootprint.getValue() ? colorPurple : themeColors.mainMode;
                needShowImage = BrowserSettings.noFootprint.getValue();
            } else if (item.id == 2) {
                int type = BrowserSettings.fullScreenType.getValue();
                mainColor = type == 2 ? colorBrown : type == 1 ? colorTan : themeColors.mainMode;
                needShowImage = type == 2 || type == 1;
            } else if (item.id == 3) {
                int type = BrowserSettings.noPicture.getValue();
                mainColor = type == 2 ? colorTeal : type == 1 ? colorGreen : themeColors.mainMode;
                needShowImage = type == 2 || type == 1;
            } else if (item.id == 7) {
                mainColor = BrowserSettings.userAgent.getValue() != 0 ? colorRed : themeColors.mainMode;
                needShowImage = BrowserSettings.userAgent.getValue() != 0;
            }

            // Keeps the state colour for the badge before mainColor is reset, so only the badge
            // carries it while the icon and label stay in the theme colour.
            int badgeColor = mainColor;
            // icons and labels always take the theme colour
            ThemeManager.isCustomThemeActive();
            mainColor = themeColors.mainMode;

            if (needShowImage) {
                holder.image.setColorFilter(badgeColor);
                ViewUtils.show(holder.image);
            } else {
                ViewUtils.hide(holder.image);
            }
            holder.iconFont.setColorFilter(mainColor);
            holder.label.setTextColor(mainColor);
            // In mini-menu mode labels are hidden and the icon padding grows from 10dp to 12dp,
            // plus the item's extraPadding. Every entry is built with 0dp extra, so in mini mode
            // the padding comes out as dpToPx(12) on all four sides.
            holder.label.setVisibility(BrowserSettings.miniMenu.getValue() ? View.GONE : View.VISIBLE);

            int padding = DisplayUtils.dpToPx(BrowserSettings.miniMenu.getValue() ? 12 : 10) + item.extraPadding;
            holder.iconFont.setPadding(padding, padding, padding, padding);


            return view;
        }

        class ItemHolder {
            IconFontTextView iconFont;
            TextView label;
            View redDot;
            ImageView image;
        }
    };

    /**
     * Shared by four subscriptions (configuration, user-agent, screen-mode and no-picture events).
     * It re-sizes the columns and then redraws the rows so the badges are recomputed from the
     * current settings.
     */
    private EventListener configChangeListener = new EventListener() {
        @Override
        public void onEvent(String eventType, Object arg) {
            updateColumns();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Does the same work as configChangeListener but is registered only for the mini-menu event.
     */
    private EventListener miniMenuChangeListener = new EventListener() {
        @Override
        public void onEvent(String eventType, Object arg) {
            updateColumns();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Rebuilds the logo whenever the crown event fires.
     */
    private EventListener crownChangeListener = new EventListener() {
        @Override
        public void onEvent(String eventType, Object arg) {
            updateLogo();
        }
    };


    /**
     * The only constructor takes just a Context, so all setup happens in init.
     */
    public MoreMenuView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Linear scan that returns the first item with a matching id, or null when none exists.
     */
    private MenuItem2 findItem(int id) {
        for (MenuItem2 menuItem : items) {
            if (menuItem.id == id) {
                return menuItem;
            }
        }

        return null;
    }

    /**
     * The order matters. The layout must be inflated before the findViewById calls, and buildItems
     * runs before setAdapter so the grid starts with entries. updateColumns needs both container
     * and gridView already found.
     */
    private void init(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        inflater.inflate(R.layout.aj, this, true);

        buildItems();
        container = findViewById(R.id.dp);
        logoView = findViewById(R.id.fg);
        moreButton = findViewById(R.id.fh);

        gridView = findViewById(R.id.ff);
        gridView.setSelector(R.color.b2);
        gridView.setAdapter(adapter);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);

        // Each click sends a generic report event, dispatches on the item id, then sends a second
        // event carrying the position and title. The second event is sent for ids with no matching
        // case too.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsUtils.newEvent("active_report").addParam("type", "more_view_click").send();
                MenuItem2 item = (MenuItem2) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                switch (item.id) {
                    case 1:
                        if (listener != null) {
                            listener.onNotificationToggleClick();
                            // Redraws right after the toggle so the badge reflects the new
                            // setting. This happens only when a listener is present.
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onTextSizeClick();
                        }
                        break;
                    case 3:
                        if (listener != null) {
                            listener.onPrivacyClick();
                        }
                        break;
                    case 4:
                        if (listener != null) {
                            listener.onHistoryClick();
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onBookmarksClick();
                        }
                        break;
                    case 6:
                        if (listener != null) {
                            listener.onClearCacheClick();
                        }
                        break;
                    case 7:
                        if (listener != null) {
                            listener.onShareClick();
                        }
                        break;
                    case 8:
                        if (listener != null) {
                            listener.onDownloadsClick();
                        }
                        break;
                    case 9:
                        if (listener != null) {
                            listener.onPasswordClick();
                        }
                        break;
                    case 10:
                        if (listener != null) {
                            listener.onUpdateClick();
                        }
                        // After the update click, if a valid config exists and the dot was
                        // showing, a flag keyed by that config's checkid is stored. updateRedDot
                        // then reads the flag and clears the dot for that checkid.
                        UpdateConfig config = UpgradeManager.getValidConfig();
                        if (config != null && item.showRedDot) {
                            PreferenceStore.putBoolean("KEY_MOREVIEW_SETTING_REDDOT_CLICK_" + config.checkid, true);
                            updateRedDot();
                        }
                        break;
                    case 11:
                        if (listener != null) {
                            listener.onFeedbackClick();
                        }
                        break;
                    case 12:
                        if (listener != null) {
                            listener.onHelpClick();
                        }
                        break;
                    case 13:
                        if (listener != null) {
                            listener.onThemeToggleClick();
                            // Re-applies the current theme so the background, button and rows
                            // follow the toggled theme at once.
                            applyTheme(ThemeManager.getTheme());
                        }
                        break;
                }
                // The position is sent as a string built by concatenation, e.g. "3".
                AnalyticsUtils.newEvent("MoreViewClick").addParam("index", "" + position).addParam("name", item.title).send();
            }
        });

        updateColumns();
        applyTheme(ThemeManager.getTheme());
        updateRedDot();
        EventBus.getInstance().subscribe("EVENT_CONFIGURATION_CHANGED", configChangeListener);
        EventBus.getInstance().subscribe("EVENT_MINIMEMU_CONFIGURATION_CHANGED", miniMenuChangeListener);
        EventBus.getInstance().subscribe("EVENT_CROWN_CHANGED", crownChangeListener);
        EventBus.getInstance().subscribe("EVENT_UA_CONFIGURATION_CHANGED", configChangeListener);
        EventBus.getInstance().subscribe("EVENT_SCREEN_MODE_CONFIGURATION_CHANGED", configChangeListener);
        EventBus.getInstance().subscribe("EVENT_NO_PICTURE_CHANGED", configChangeListener);

        updateLogo();

        // Reacts only to ACTION_DOWN but returns true for every event. This consumes the whole
        // gesture, so the button never receives click callbacks.
        moreButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onMoreButtonTouch();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Builds a local list and assigns it at the end. The add order here is the grid order, and
     * each entry's id selects its click action and badge logic.
     */
    private void buildItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(3, R.string.mj, ResourceUtils.getString(R.string.ow), DisplayUtils.dpToPx(0)));
        items.add(new MenuItem2(1, R.string.me, ResourceUtils.getString(R.string.ox), DisplayUtils.dpToPx(0)));
        items.add(new MenuItem2(2, R.string.mo, ResourceUtils.getString(R.string.ov), DisplayUtils.dpToPx(0)));
        items.add(new MenuItem2(7, R.string.mt, ResourceUtils.getString(R.string.v8), DisplayUtils.dpToPx(0)));

        items.add(new MenuItem2(8, R.string.m5, ResourceUtils.getString(R.string.jl), DisplayUtils.dpToPx(0)));
        items.add(new MenuItem2(5, R.string.m2, ResourceUtils.getString(R.string.l8), DisplayUtils.dpToPx(0)));
        items.add(new MenuItem2(4, R.string.lt, ResourceUtils.getString(R.string.hv), DisplayUtils.dpToPx(0)));
        items.add(new MenuItem2(12, R.string.ni, ResourceUtils.getString(R.string.os), DisplayUtils.dpToPx(0)));
        items.add(new MenuItem2(9, R.string.ma, ResourceUtils.getString(R.string.g9), DisplayUtils.dpToPx(0)));

        items.add(new MenuItem2(6, R.string.m9, ResourceUtils.getString(R.string.k2), DisplayUtils.dpToPx(0)));
        items.add(new MenuItem2(10, R.string.nb, ResourceUtils.getString(R.string.tg), DisplayUtils.dpToPx(0)));

        items.add(new MenuItem2(11, R.string.n3, ResourceUtils.getString(R.string.s2), DisplayUtils.dpToPx(0)));

        this.items = items;
    }

    /**
     * Mini mode sets the container width to 120dp with 2 columns, or 240dp with 4 columns in
     * landscape. The full menu fills the parent with 4 columns, or 6 in landscape. Any orientation
     * other than landscape counts as portrait, and requestLayout applies the new width.
     */
    private void updateColumns() {
        if (BrowserSettings.miniMenu.getValue()) {
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                lp.width = DisplayUtils.dpToPx(120);
                gridView.setNumColumns(2);
            } else {
                lp.width = DisplayUtils.dpToPx(240);
                gridView.setNumColumns(4);
            }
        } else {
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                gridView.setNumColumns(6);
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                gridView.setNumColumns(4);
            }
        }
        container.requestLayout();
    }

    private void updateLogo() {
        // Returns early when the logo view is absent from the layout.
        if (logoView == null) {
            return;
        }

        // Logo config is read from the i18n store. The promo URL drops to the default pair when it
        // is show-once and already clicked, or when its androidPkg is installed. It also drops to
        // the default when it is empty.
        MenuLogo menuLogo = I18nUtils.getObject("root/month_update/menu_logo", MenuLogo.class);

        if (menuLogo != null) {
            logoView.setPadding(0, 0, 0, 0);
            String logoUrl = menuLogo.logoUrl;
            String targetUrl = menuLogo.targetUrl;
            final String showKey = "MenuLogo_Show_" + menuLogo.id;

            // showKey is set only after a click on a non-empty target, so a show-once logo falls
            // back on the next rebuild.
            if (menuLogo.showOnce && PreferenceStore.getBoolean(showKey, false)) {
                logoUrl = null;
            }

            if (!StringUtils.isEmpty(logoUrl) && !StringUtils.isEmpty(menuLogo.androidPkg)
                    && PackageUtils.isPackageInstalled(menuLogo.androidPkg)) {
                logoUrl = null;
            }

            if (StringUtils.isEmpty(logoUrl)) {
                logoUrl = menuLogo.defaultLogoUrl_v1;
                targetUrl = menuLogo.defaultTargetUrl;
            }


            // The view is hidden only when the default URL is null as well.
            if (logoUrl == null) {
                ViewUtils.hide(logoView);
                return;
            }

            ViewUtils.show(logoView);
            ImageLoaderUtils.loadImageCached(logoUrl, logoView);
            // Copied into a final local so the anonymous click handler can capture whichever
            // target was chosen above.
            final String clickUrl = targetUrl;
            logoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtils.isEmpty(clickUrl)) {
                        if (listener != null) {
                            listener.onLogoClick(clickUrl);
                            // Marks the logo as shown and rebuilds it, so a show-once logo
                            // switches to the default immediately after the click.
                            PreferenceStore.putBoolean(showKey, true);
                            updateLogo();
                        }
                    } else {
                        if (listener != null) {
                            listener.onLogoDefaultClick();
                        }
                    }
                }
            });
        } else {
            // With no config the view is hidden but still gets a bundled image, bottom padding and
            // a handler that forwards to onLogoDefaultClick.
            ViewUtils.hide(logoView);
            logoView.setImageResource(R.mipmap.a);

            logoView.setPadding(0, DisplayUtils.dpToPx(0), 0, DisplayUtils.dpToPx(8));
            logoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLogoDefaultClick();
                    }
                }
            });
        }

    }

    /**
     * Controls the red dot on item 10. When reddot is "1", the dot shows until the click flag for
     * the current checkid is stored. Any other value shows the dot only when reddot equals "n".
     * With no valid config the dot is off. The grid is redrawn in every case once item 10 exists.
     */
    public void updateRedDot() {
        MenuItem2 item = findItem(10);
        if (item == null) {
            return;
        }

        UpdateConfig updateConfig = UpgradeManager.getValidConfig();
        if (updateConfig != null && ("1".equals(updateConfig.reddot) ?
                !PreferenceStore.getBoolean("KEY_MOREVIEW_SETTING_REDDOT_CLICK_" + updateConfig.checkid, false) :
                "n".equals(updateConfig.reddot))) {
            item.showRedDot = true;
        } else {
            item.showRedDot = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the background and the button are styled directly. The rows read the theme inside
     * getView, so notifyDataSetChanged is what recolours them.
     */
    public void applyTheme(ThemeColors theme) {
        setBackgroundResource(theme.shadowBgRes);

        ThemeManager.isCustomThemeActive();
        moreButton.setTextColor(theme.mainMode);

        adapter.notifyDataSetChanged();
    }

    public void setListener(MoreMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Passes straight through to the superclass.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Mutable entry record. showRedDot is changed in place by updateRedDot, and extraPadding is
     * added to the icon padding computed in getView.
     */
    private static class MenuItem2 {
        public int iconRes;
        public String title;
        public int id;
        public boolean showRedDot = false;
        public int extraPadding = 0;

        public MenuItem2(int id, int iconRes, String title) {
            this.id = id;
            this.iconRes = iconRes;
            this.title = title;
        }

        public MenuItem2(int id, int iconRes, String title, int padding) {
            this(id, iconRes, title);
            this.extraPadding = padding;
        }
    }
}
