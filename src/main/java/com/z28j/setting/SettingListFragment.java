/*
 * Builds the rows of every settings page from one fragment class, choosing the page by the name
 * given to newInstance. createItems runs one branch for that name: it sets the title and fills a
 * list of headers, switches, check boxes, radio groups and action rows. Most action rows push
 * another instance of this class under a different name, so the settings tree is a chain of these
 * pages. Listeners write to BrowserSettings or to the site config of tabId, and some then send an
 * EventBus event so other screens can react. refreshAdapter redraws the rows already built, while
 * refreshItems rebuilds them through createItems.
 */
package com.z28j.setting;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.z28j.account.AccountFragment;
import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragment;
import com.z28j.adblock.AdBlockManager;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.meltera.downloader.DownloadManager2;
import com.z28j.feel.mark.BookmarkManager;
import com.z28j.feel.mark.MarkImportFragment;
import com.meltera.search.SearchEngineManager;
import com.z28j.feel.sitesettings.SiteConfigManager;
import com.app.feel.webview.SingleWebFragment;
import com.z28j.filebrowser.FileListFragment;
import com.z28j.gson.model.DownloaderConfig;
import com.z28j.gson.model.DownloaderListConfig;
import com.z28j.gson.model.SearchEngineItem;
import com.z28j.gson.model.SearchEngineList;
import com.z28j.gson.model.SettingItem;
import com.z28j.gson.model.SettingItems;
import com.z28j.common.CommonConfigHolder;
import com.z28j.common.DownloaderManager;
import com.z28j.common.WebDataCleaner;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.frame.FragmentStateListener;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.model.UpdateConfig;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.settings.ActionItem;
import com.z28j.mango.settings.CheckItem;
import com.z28j.mango.settings.RadioItem;
import com.z28j.mango.settings.SettingGroup;
import com.z28j.mango.settings.SettingItem2;
import com.z28j.mango.settings.SwitchItem;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.upgrade.UpgradeManager;
import com.z28j.mango.util.ActivityDispatcher;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LocaleUtils;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StorageUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.row.EditItem;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.row.SideTextButtonItem;
import com.z28j.rpc.RpcManager;
import com.z28j.setting.config.ConfigModel;
import com.z28j.setting.config.CustomLocaleModel;
import com.z28j.setting.config.ForwardOptionModel;
import com.z28j.setting.config.FullScreenTypeModel;
import com.z28j.setting.config.NoPictureModel;
import com.z28j.setting.config.OpenIntentModel;
import com.z28j.setting.config.TextZoomModel;
import com.z28j.setting.config.UAModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One page class serves many settings screens, so a new screen is added as a new name in
 * newInstance calls plus a matching branch in createItems, not as a new subclass. The name is the
 * only switch; any name that no branch matches gives a page with no rows.
 */
public class SettingListFragment extends BaseListFragment {

    /**
     * No branch of createItems compares equal to this default name, so a page that never gets
     * setFragmentName shows an empty list under this text as its default title.
     */
    private String fragmentName = "BundleSettingFragment";

    /**
     * Each settings screen is opened through this factory with one of the names that createItems
     * checks, for example "ClearSettingFragment". tabId is not set here, so a page created this
     * way keeps tabId null unless the caller assigns it before the items are built.
     */
    public static SettingListFragment newInstance(String name) {
        SettingListFragment fragment = new SettingListFragment();
        fragment.setFragmentName(name);
        return fragment;
    }

    /**
     * The page name itself is the fallback title; every branch of createItems also calls
     * setTitleResId with its own resource, so the raw name only matters for names with no branch.
     */
    @Override
    protected String getDefaultTitle() {
        return fragmentName;
    }

    /**
     * Changing the name after the items are built does not rebuild them; createItems reads
     * fragmentName each time it runs, so the new name takes effect on the next refreshItems.
     */
    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    /**
     * The tab whose site config the no-picture, open-intent and user-agent branches read and write
     * through SiteConfigManager. It must be set before createItems runs, because those branches
     * read it while building their radio groups and again inside their click listeners.
     */
    public String tabId = null;

    /**
     * Passing id 0 turns off the id filter in addServerSettingItems, so every entry of the server
     * list that is not hidden by default is appended.
     */
    private void addSettingItems(ArrayList<SettingItem2> items) {
        addServerSettingItems(items, 0);
    }

    /**
     * Adds rows described by a JSON string fetched through I18nUtils with a fixed key. With id 0
     * every entry is considered and those marked defaultHidden are skipped; with a non-zero id
     * only entries whose id matches are used, and their defaultHidden is cleared so they show even
     * on a list that hides them. Example: the toolkit page passes 80001, so only the entry with id
     * 80001 is added, hidden by default or not. Any exception while parsing or building ends the
     * method quietly, leaving rows added so far in place.
     */
    private void addServerSettingItems(ArrayList<SettingItem2> items, int id) {
        try {
            String content = I18nUtils.getString("root/half_year_update/setting_item");
            // A missing or empty string means no server rows at all; nothing is parsed in that
            // case.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            SettingItems settingItems = JsonUtils.fromJson(content, SettingItems.class);
            // A failed parse, a list with no settingItems array, or a null target list all end
            // here without adding anything.
            if (items == null || settingItems == null || settingItems.settingItems == null) {
                return;
            }
            for (final SettingItem item : settingItems.settingItems) {
                // The id filter and the defaultHidden override are one step: a filtered call never
                // skips its match because of defaultHidden, since the flag is cleared before the
                // type checks below read it.
                if (id != 0) {
                    if (item.id != id) {
                        continue;
                    }
                    item.defaultHidden = false;
                }
                // An "IconText" entry becomes an action row that opens its url in a
                // SingleWebFragment; entries still marked defaultHidden are dropped here, and only
                // this type looks at that flag.
                if (item.type != null && item.type.equals("IconText")) {
                    if (item.defaultHidden) {
                        continue;
                    }
                    // The listener captures the parsed item, so url, contentTitle and useWebTitle
                    // are read at click time from the same object; the page title comes from
                    // contentTitle unless useWebTitle lets the web page supply it.
                    items.add(new ActionItem(item.id, 0, item.title, item.info, new ActionItem.ActionListener() {
                        @Override
                        public void onAction() {
                            SingleWebFragment fragment = new SingleWebFragment();
                            fragment.loadUrl(item.url);
                            fragment.setTitle(item.contentTitle);
                            fragment.setUseWebTitle(item.useWebTitle);
                            pushPage(fragment);
                        }
                    }));
                }
                // A "Blank" entry becomes a plain row holding only its title, added whether or not
                // it is marked defaultHidden. An entry whose type is neither "IconText" nor
                // "Blank", or is null, adds nothing.
                if (item.type != null && item.type.equals("Blank")) {
                    items.add(new SettingItem2(item.id, item.title));
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds the row that shows the app version and starts an update check. The summary starts as
     * the version name; when UpgradeManager returns a config it is replaced by a formatted string
     * with the new version name, or with an empty string when the config has no name. The row is
     * only added when the upgrade channel is not hidden.
     */
    private void addUpdateItem(ArrayList<SettingItem2> items) {
        String summary = PackageUtils.getVersionNameWithPrefix(getHostActivity());
        final UpdateConfig config = UpgradeManager.loadValidConfig();
        if (config != null) {
            if (!TextUtils.isEmpty(config.new_version_name)) {
                summary = String.format(ResourceUtils.getString2(R.string.c4), config.new_version_name);
            } else {
                summary = String.format(ResourceUtils.getString2(R.string.c4), "");
            }
        }
        // The listener is attached after construction because it reads and clears
        // updateItem.showRedDot, and an anonymous class cannot refer to the variable it is being
        // assigned to.
        final ActionItem updateItem = new ActionItem(0, 0, ResourceUtils.getString2(R.string.a4), summary, null);
        updateItem.listener = new ActionItem.ActionListener() {
            @Override
            public void onAction() {
                // The check runs first and the config is loaded again afterwards, so the
                // click-record key uses the checkid of the newest config. The dot is cleared, and
                // the click stored, only when a config exists and the dot is showing;
                // refreshAdapter then redraws the row without rebuilding the list. Example: a
                // config with checkid "42" stores true under "KEY_SETTING_REDDOT_CLICK_42".
                UpgradeManager.checkUpgrade(true);
                UpdateConfig newConfig = UpgradeManager.loadValidConfig();
                if (newConfig != null && updateItem.showRedDot) {
                    PreferenceStore.putBoolean("KEY_SETTING_REDDOT_CLICK_" + newConfig.checkid, true);
                    updateItem.showRedDot = false;
                    refreshAdapter();
                }
            }
        };
        // The reddot value "1" shows the dot until the row is clicked once, "n" always shows it,
        // and any other value (or none) turns it off.
        if (config != null) {
            if ("1".equals(config.reddot)) {
                updateItem.showRedDot = !PreferenceStore.getBoolean("KEY_SETTING_REDDOT_CLICK_" + config.checkid, false);
            } else if ("n".equals(config.reddot)) {
                updateItem.showRedDot = true;
            } else {
                updateItem.showRedDot = false;
            }
        }
        // The row, with its listener and red dot already set, is dropped entirely for channels
        // where CommonConfigHolder hides upgrades.
        if (!CommonConfigHolder.isHiddenUpgradeChannel()) {
            items.add(updateItem);
        }
    }

    /**
     * Adds the row that opens the search engine page. No row is added when the engine list is
     * null, has no items array, or has zero items. The summary is the current engine name, falls
     * back to the first engine's name when none is set, and is replaced by the custom search label
     * whenever custom search is on.
     */
    private void addSearchEngineItem(ArrayList<SettingItem2> items) {
        SearchEngineList searchEngineList = SearchEngineManager.getEngineList();
        if (searchEngineList == null || searchEngineList.searchEngineItems == null ||
                searchEngineList.searchEngineItems.length == 0) {
            return;
        }
        String summary = SearchEngineManager.getCurrentEngineName();
        if (summary == null) {
            summary = searchEngineList.searchEngineItems[0].name;
        }
        if (BrowserSettings.isUseCustomSearch()) {
            summary = ResourceUtils.getString2(R.string.ao);
        }
        items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.fa), summary, new ActionItem.ActionListener() {
            @Override
            public void onAction() {
                SettingListFragment fragment = SettingListFragment.newInstance("SearchEngineSettingFragment");
                pushPage(fragment);
            }
        }));
    }

    /**
     * Each branch of createItems is picked by this comparison of the stored page name with a
     * literal, so a name must be spelled exactly as its branch spells it, including the spellings
     * "CustomLunguageSettingFragment" and "DispalySettingFragment".
     */
    private boolean isFragmentEnabled(String fragment) {
        return StringUtils.isSame(fragmentName, fragment);
    }

    /**
     * Builds the row list for the current page name; it runs when the page is first shown and
     * again on every refreshItems, so each branch reads current settings each time. A null name
     * gives an empty list and no title change. Most branches start with a row whose title is empty
     * and end with a footer set invisible; the general, gestures and terms pages keep their footer
     * visible.
     */
    @Override
    protected ArrayList<SettingItem2> createItems() {
        ArrayList<SettingItem2> items = new ArrayList<SettingItem2>();
        if (this.fragmentName == null) {
            return items;
        } else if (isFragmentEnabled("BrowseSettingFragment")) {
            setTitleResId(R.string.a3);
            items.add(new SettingItem2(0, ""));
            // The performance mode switch, its note row and the following row are only built on
            // Android 8.0 (API 26) and above, so on older devices the page starts directly with
            // the user agent row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.qh), BrowserSettings.performanceMode.getValue(), new SwitchItem.CheckedListener() {
                    @Override
                    public void onCheckChanged(CompoundButton button, boolean checked) {
                        // The value is stored before the message, and the message appears only
                        // when the switch is turned on; turning it off is silent.
                        BrowserSettings.performanceMode.setValue(checked);
                        if (checked) {
                            MessageDialog.showError(ResourceUtils.getString2(R.string.ux));
                        }
                    }
                }));
                items.add(new SettingItem2(0, ResourceUtils.getString2(R.string.uw)));
                items.add(new SettingItem2(0, null));
            }
            // The summary names the global user agent setting, while the user agent page pushed
            // below edits the site config of its own tabId, which newInstance leaves null.
            String summary = UAModel.getName(BrowserSettings.userAgent.getValue());
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.v8), summary, new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    SettingListFragment fragment = SettingListFragment.newInstance("UaSettingFragment");
                    pushPage(fragment);
                }
            }));
            items.add(new SettingItem2(0, null));
            items.add(new SettingItem2(0, ResourceUtils.getString2(R.string.tl)));
            // The do-not-track and hidden-identity switches only store their flags through
            // BrowserSettings; nothing on this page notifies other screens of the change.
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.az), BrowserSettings.isDoNotTrack(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.setDoNotTrack(checked);
                }
            }));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.c7), BrowserSettings.isHiddenIdentity(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.setHiddenIdentity(checked);
                }
            }));
            items.add(new SettingItem2(0, null));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.fj), BrowserSettings.isShowHttpsIcon(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.setShowHttpsIcon(checked);
                }
            }));
            // The switch writes the showSslErrorAlert model directly, and the row reflects its
            // value as read when the items were last built.
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.tf), BrowserSettings.showSslErrorAlert.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.showSslErrorAlert.setValue(checked);
                }
            }));
            items.add(new SettingItem2(0, null));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.te), BrowserSettings.keepLastPage.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.keepLastPage.setValue(checked);
                }
            }));
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("ClearSettingFragment")) {
            // Seven check rows pick which kinds of web data the clear action below removes; their
            // ticks are stored settings, so the same choices come back the next time the page
            // opens.
            setTitleResId(R.string.a_);
            items.add(new SettingItem2(0, ""));
            // One listener serves all seven check rows and uses the row id, not the position, to
            // find the setting: ids 0 to 6 map in order to web cache, form data, history, cookies,
            // passwords, search history and file cache. An id outside that range only redraws the
            // list. Example: ticking the row built with id 3 stores true in clearCookies.
            final CheckItem.ToggleListener toggleListener = new CheckItem.ToggleListener() {

                @Override
                public void onToggle(CheckItem item, boolean isChecked) {
                    ConfigModel<Boolean> model;
                    if (item.id == 0) {
                        model = BrowserSettings.clearWebCache;
                    } else if (item.id == 1) {
                        model = BrowserSettings.clearFormData;
                    } else if (item.id == 2) {
                        model = BrowserSettings.clearHistory;
                    } else if (item.id == 3) {
                        model = BrowserSettings.clearCookies;
                    } else if (item.id == 4) {
                        model = BrowserSettings.clearPassword;
                    } else if (item.id == 5) {
                        model = BrowserSettings.clearSearchHistory;
                    } else if (item.id == 6) {
                        model = BrowserSettings.clearFilesCache;
                    } else {
                        refreshAdapter();
                        return;
                    }
                    model.setValue(isChecked);
                    refreshAdapter();
                }
            };
            // The ids given to these rows must stay in step with the mapping in toggleListener;
            // reordering the rows is fine as long as each keeps its id.
            items.add(new CheckItem(0, 0, ResourceUtils.getString2(R.string.ah),
                    BrowserSettings.clearWebCache.getValue(), toggleListener));
            items.add(new CheckItem(1, 0, ResourceUtils.getString2(R.string.ac),
                    BrowserSettings.clearFormData.getValue(), toggleListener));
            items.add(new CheckItem(2, 0, ResourceUtils.getString2(R.string.ad),
                    BrowserSettings.clearHistory.getValue(), toggleListener));
            items.add(new CheckItem(3, 0, ResourceUtils.getString2(R.string.aa),
                    BrowserSettings.clearCookies.getValue(), toggleListener));
            items.add(new CheckItem(4, 0, ResourceUtils.getString2(R.string.ae),
                    BrowserSettings.clearPassword.getValue(), toggleListener));
            items.add(new CheckItem(5, 0, ResourceUtils.getString2(R.string.af),
                    BrowserSettings.clearSearchHistory.getValue(), toggleListener));
            items.add(new CheckItem(6, 0, ResourceUtils.getString2(R.string.ab),
                    BrowserSettings.clearFilesCache.getValue(), toggleListener));
            items.add(new SettingItem2(0, ""));
            // Reads each clear flag when tapped, not when the page was built, and runs the
            // matching cleanup for each flag that is on, in the order listed. The toast is shown
            // after the steps even when every flag is off.
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.a8), "",
                    new ActionItem.ActionListener() {
                        @Override
                        public void onAction() {
                            if (BrowserSettings.clearWebCache.getValue()) {
                                WebDataCleaner.clearWebDirs();
                            }
                            if (BrowserSettings.clearFormData.getValue()) {
                                WebDataCleaner.clearFormData2();
                            }
                            if (BrowserSettings.clearHistory.getValue()) {
                                WebDataCleaner.disableDownloadPrompt();
                            }
                            if (BrowserSettings.clearCookies.getValue()) {
                                WebDataCleaner.clearCookies();
                            }
                            if (BrowserSettings.clearPassword.getValue()) {
                                WebDataCleaner.clearHttpAuth();
                            }
                            if (BrowserSettings.clearSearchHistory.getValue()) {
                                SearchEngineManager.clearHistory();
                            }
                            // The file cache step empties three places: the images folder under
                            // StoragePaths, the disk cache of the universal image loader, and the
                            // Downloads subfolder of the app cache directory.
                            if (BrowserSettings.clearFilesCache.getValue()) {
                                FileUtils.deleteFolder(StoragePaths.imagesPath);
                                ImageLoader.getInstance().clearDiskCache();
                                FileUtils.deleteFolder(StorageUtils.getCacheDir() + File.separator + Environment.DIRECTORY_DOWNLOADS);
                            }
                            ToastUtils.showShortResToast(R.string.ag);
                        }
                    }));
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("CustomLunguageSettingFragment")) {
            setTitleResId(R.string.oh);
            // Three radio rows choose the app language; the chosen id is stored at once and a
            // dialog then asks whether to apply it now.
            SettingGroup languageGroup = new SettingGroup(new SettingGroup.SelectionListener() {

                @Override
                public void onSelectionChanged() {
                    refreshAdapter();
                }

                @Override
                public void onItemClicked(RadioItem item, int index) {
                    // The choice is saved before any dialog, so dismissing the dialog with the
                    // left button keeps the new language stored but does not apply it now.
                    BrowserSettings.customLocale.setValue(item.id);
                    // The dialog needs a live activity from AppContext; when there is none the
                    // value stays saved and no dialog is shown.
                    final Activity hostActivity = AppContext.getCurrentActivity();
                    if (hostActivity == null) {
                        return;
                    }
                    final MessageDialog dialog = new MessageDialog(hostActivity);
                    dialog.setTitleText(ResourceUtils.getString2(R.string.ga))
                            .setContent(ResourceUtils.getString2(R.string.cl))
                            .setLeftButton(ResourceUtils.getString2(R.string.dp), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            })
                            .setRightButton(ResourceUtils.getString2(R.string.ex), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The locale is applied, and home reloaded, only when the host
                                    // is a HomeActivity. A null locale string skips applyLocale,
                                    // but the home screen is still refreshed.
                                    FontUtils.setFontEnabled(BrowserSettings.isLegacyMode());
                                    dialog.dismiss();
                                    if (!(hostActivity instanceof HomeActivity)) {
                                        return;
                                    }
                                    String localeStr = BrowserSettings.customLocale.getLocaleString(
                                            AppContext.getContext());
                                    if (localeStr != null) {
                                        Locale newLocale = new Locale(localeStr);
                                        LocaleUtils.applyLocale(AppContext.getContext(), newLocale);
                                    }
                                    ((HomeActivity) hostActivity).refresh();
                                }
                            })
                            .show();
                }
            });
            // The group is selected by position, which works because the three rows use ids 0, 1
            // and 2 in that order, so the stored id equals the row position.
            int configLanguageId = BrowserSettings.customLocale.getValue(AppContext.getContext());
            languageGroup.addItem(0, 0, CustomLocaleModel.getName(0));
            languageGroup.addItem(1, 0, CustomLocaleModel.getName(1));
            languageGroup.addItem(2, 0, CustomLocaleModel.getName(2));
            languageGroup.select(configLanguageId);
            items.add(new SettingItem2(0, ""));
            items.addAll(languageGroup.getItems());
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("DeveloperSettingFragment")) {
            // A page of values for inspection: the four action rows have empty listeners and only
            // show channel, icon and release metadata as summaries.
            setTitleResId(R.string.aw);
            items.add(new SettingItem2(0, ""));
            items.add(new ActionItem(0, 0, "Install Channel", PackageUtils.getInstallChannel(getHostActivity()),
                    new ActionItem.ActionListener() {
                        @Override
                        public void onAction() {

                        }
                    }));
            items.add(new ActionItem(0, 0, "Real Channel", PackageUtils.getRealChannel(getHostActivity()),
                    new ActionItem.ActionListener() {
                        @Override
                        public void onAction() {

                        }
                    }));
            items.add(new ActionItem(0, 0, "Icon Type", PackageUtils.getIconType(getHostActivity()),
                    new ActionItem.ActionListener() {
                        @Override
                        public void onAction() {

                        }
                    }));
            items.add(new ActionItem(0, 0, "Release Type", PackageUtils.getMetaData(getHostActivity(), "RELEASE_TYPE"),
                    new ActionItem.ActionListener() {
                        @Override
                        public void onAction() {

                        }
                    }));
            items.add(new SettingItem2(0, ""));
            // The switch calls AppContext.setDebugMode with the new state each time it is flipped.
            items.add(new SwitchItem(0, 0, "Debug Mode", AppContext.isDebugMode(),
                    new SwitchItem.CheckedListener() {
                        @Override
                        public void onCheckChanged(CompoundButton button, boolean checked) {
                            AppContext.setDebugMode(checked);
                        }
                    }));
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("DispalySettingFragment")) {
            // Holds the address bar row, which opens the address bar page, and the icon title
            // switch, after the rows whose title is null.
            setTitleResId(R.string.ay);
            items.add(new SettingItem2(0, ""));
            items.add(new SettingItem2(0, null));
            items.add(new SettingItem2(0, null));
            String summary = BrowserSettings.getOpenIntentTitle(BrowserSettings.getAddressBarMode());
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.s), summary, new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    SettingListFragment fragment = SettingListFragment.newInstance("AddressBarSettingFragment");
                    pushPage(fragment);
                }
            }));
            // After storing the flag the switch dispatches an event so views that show icon titles
            // can redraw; the page itself is not rebuilt.
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.fi), BrowserSettings.isShowIconTitle(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.setShowIconTitle(checked);
                    EventBus.getInstance().dispatch("EVENT_ICON_TITLE_CONFIG_CHANGE", null);
                }
            }));
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("DownloaderSettingFragment")) {
            setTitleResId(R.string.bc);
            // Loaded once when the page is built and captured by the listener, so a later change
            // to the list is not seen until the items are rebuilt.
            final DownloaderListConfig downloaderList = DownloaderManager.getDownloaderList();
            SettingGroup downloaderGroup = new SettingGroup(new SettingGroup.SelectionListener() {
                @Override
                public void onSelectionChanged() {
                    refreshAdapter();
                }

                // Row positions map to downloaders: 0 stores "DEFAULT", 1 stores "SYSTEM", and
                // position 2 or more stores the package name of entry index minus 2 in
                // donwloaders. Example: tapping position 3 uses donwloaders[1].
                @Override
                public void onItemClicked(RadioItem item, int index) {
                    String downloaderName = null;
                    if (index == 0) {
                        // 默认
                        downloaderName = "DEFAULT";
                    } else if (index == 1) {
                        // 系统下载器
                        downloaderName = "SYSTEM";
                    } else {
                        // A missing list or a position past its end ends the click without storing
                        // anything.
                        if (downloaderList == null || downloaderList.donwloaders == null) {
                            return;
                        }
                        int tempIndex = index - 2;
                        if (tempIndex >= downloaderList.donwloaders.length) {
                            return;
                        }
                        final DownloaderConfig config = downloaderList.donwloaders[tempIndex];
                        // An entry without a package, launcher class, target page or name cannot
                        // be used, so the click shows a toast and leaves the stored downloader as
                        // it was.
                        if (config == null
                                || TextUtils.isEmpty(config.pkgName)
                                || TextUtils.isEmpty(config.launcherClassName)
                                || TextUtils.isEmpty(config.targetPage)
                                || TextUtils.isEmpty(config.downloaderName)) {
                            ToastUtils.showShortResToast(R.string.dy);
                            return;
                        }
                        // When the downloader's package is not installed, the dialog offers to
                        // open its targetPage in a web page titled with its name; the selection is
                        // not stored on this path.
                        boolean installed = PackageUtils.checkInstalled(config.pkgName);
                        if (!installed) {
                            MessageDialog dialog = new MessageDialog(getHostActivity());
                            dialog.setLeftButton(ResourceUtils.getString2(R.string.in), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            }).setRightButton(ResourceUtils.getString2(R.string.q6), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SingleWebFragment fragment = new SingleWebFragment();
                                    fragment.loadUrl(config.targetPage);
                                    fragment.setTitle(config.downloaderName);
                                    fragment.setUseWebTitle(false);
                                    pushPage(fragment);
                                    dialog.dismiss();
                                }
                            }).setContent(ResourceUtils.getString2(R.string.bd)).show();
                            return;
                        }
                        downloaderName = config.pkgName;
                    }
                    // Only the three valid paths reach here, so the stored value is always
                    // "DEFAULT", "SYSTEM" or a package name.
                    DownloaderManager.setSelectedDownloader(downloaderName);
                }
            });
            // Both fixed rows use id 0, so the group is driven by position, and these two must
            // stay first for the listener's 0 and 1 cases.
            downloaderGroup.addItem(0, 0, ResourceUtils.getString2(R.string.as));
            downloaderGroup.addItem(0, 0, ResourceUtils.getString2(R.string.g2));
            // A stored value that matches nothing listed leaves position 0 selected.
            int selectIndex = 0;
            String selectDownloader = DownloaderManager.getSelectedDownloader();
            if (StringUtils.isEqual(selectDownloader, "DEFAULT")) {
                selectIndex = 0;
            } else if (StringUtils.isEqual(selectDownloader, "SYSTEM")) {
                selectIndex = 1;
            }
            String channel = PackageUtils.getRealChannel(AppContext.getContext());
            // Extra downloaders are listed only when the real channel is known, differs from
            // "30190", and a list exists; otherwise the page shows just the two fixed rows.
            if (channel != null && !channel.equals("30190") && downloaderList != null && downloaderList.donwloaders != null) {
                // The loop stops at the first incomplete entry rather than skipping it, so every
                // listed row sits at its array index plus 2, which is what the click listener
                // expects. Example: if donwloaders[1] has the saved package name, position 3 is
                // selected.
                for (int i = 0; i < downloaderList.donwloaders.length; i++) {
                    DownloaderConfig config = downloaderList.donwloaders[i];
                    if (config == null || TextUtils.isEmpty(config.pkgName)
                            || TextUtils.isEmpty(config.launcherClassName)
                            || TextUtils.isEmpty(config.targetPage)
                            || TextUtils.isEmpty(config.downloaderName)) {
                        break;
                    }
                    if (StringUtils.isEqual(config.pkgName, selectDownloader)) {
                        selectIndex = i + 2;
                    }
                    downloaderGroup.addItem(0, 0, config.downloaderName);
                }
            }
            downloaderGroup.select(selectIndex);
            items.add(new SettingItem2(0, ""));
            items.addAll(downloaderGroup.getItems());
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("DownloadSettingFragment")) {
            setTitleResId(R.string.b8);
            items.add(new SettingItem2(0, ""));
            // The switch stores whether downloaded APK files are installed automatically.
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.a1),
                    BrowserSettings.isInstallApkAutomatically(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.setInstallApkAutomatically(checked);
                }
            }));
            items.add(new SettingItem2(0, ""));
            // The summary shows the selected downloader's name; the pushed downloader page writes
            // the choice, and this row shows it once this page's items are rebuilt.
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.bc),
                    DownloaderManager.getSelectedDownloaderName(),
                    new ActionItem.ActionListener() {
                        @Override
                        public void onAction() {
                            pushPage(SettingListFragment.newInstance("DownloaderSettingFragment"));
                        }
                    }));
            items.add(new SettingItem2(0, ""));
            // The summary is the size text of the current storage folder, computed while the items
            // are built.
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.b6),
                    FileUtils.getDirSizeText(StoragePaths.getStorageDir()),
                    new ActionItem.ActionListener() {
                        @Override
                        public void onAction() {
                            DownloadManager2.getInstance().chooseStoragePath(
                                    new DownloadManager2.PathChooseCallback() {
                                        @Override
                                        public void onAccept() {
                                            // On accept, the items are rebuilt; a cancel leaves the
                                            // page as it is.
                                            refreshItems();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }
                    }));
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("FontSettingFragment")) {
            setTitleResId(R.string.bz);
            SettingGroup fontGroup;
            // Five rows offer text zoom steps. Their ids, -2 to 2, are the stored zoom values, so
            // the group is selected with selectById and the listener stores item.id. Example: a
            // stored -1 selects the second row.
            fontGroup = new SettingGroup(new SettingGroup.SelectionListener() {
                @Override
                public void onSelectionChanged() {
                    refreshAdapter();
                }

                @Override
                public void onItemClicked(RadioItem item, int owner) {
                    BrowserSettings.textZoom.setValue(item.id);
                }
            });
            fontGroup.addItem(-2, 0, TextZoomModel.getName(-2));
            fontGroup.addItem(-1, 0, TextZoomModel.getName(-1));
            fontGroup.addItem(0, 0, TextZoomModel.getName(0));
            fontGroup.addItem(1, 0, TextZoomModel.getName(1));
            fontGroup.addItem(2, 0, TextZoomModel.getName(2));
            fontGroup.selectById(BrowserSettings.textZoom.getValue());
            items.add(new SettingItem2(0, ""));
            items.addAll(fontGroup.getItems());
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("FullScreenModeSettingFragment")) {
            setTitleResId(R.string.c5);
            SettingGroup fullScreenGroup;
            // Three full screen types use ids 0 to 2, which the listener stores and selectById
            // matches against the saved value.
            fullScreenGroup = new SettingGroup(new SettingGroup.SelectionListener() {

                @Override
                public void onSelectionChanged() {
                    refreshAdapter();
                }

                @Override
                public void onItemClicked(RadioItem item, int owner) {
                    BrowserSettings.fullScreenType.setValue(item.id);
                }
            });
            fullScreenGroup.addItem(0, 0, FullScreenTypeModel.getName(0));
            fullScreenGroup.addItem(1, 0, FullScreenTypeModel.getName(1));
            fullScreenGroup.addItem(2, 0, FullScreenTypeModel.getName(2));
            fullScreenGroup.selectById(BrowserSettings.fullScreenType.getValue());
            items.add(new SettingItem2(0, ""));
            items.addAll(fullScreenGroup.getItems());
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("HomeSettingFragment")) {
            setTitleResId(R.string.tg);
            // The account row is only added once RpcManager is initialized; its summary is the
            // account email when logged in and a fixed string otherwise.
            if (RpcManager.initialized) {
                items.add(new SettingItem2(0, ""));
                String name = AccountManager.getInstance().isLoggedIn() ?
                        AccountManager.getInstance().getAccount().getEmail() : ResourceUtils.getString2(R.string.ak);
                ActionItem accountItem = new ActionItem(0, 0, R.string.qj, name,
                        new ActionItem.ActionListener() {
                            @Override
                            public void onAction() {
                                // The target page is chosen when tapped, so a login or logout
                                // after the row was built still opens the right page.
                                final PageFragment page;
                                if (!AccountManager.getInstance().isLoggedIn()) {
                                    page = new LoginFragment();
                                } else {
                                    page = new AccountFragment();
                                }
                                pushPage(page);
                            }
                        });
                items.add(accountItem);
            }

            items.add(new SettingItem2(0, ""));
            // The general, browse and clear rows push pages of this class by name and show no
            // summary.
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.ti), "", new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    pushPage(SettingListFragment.newInstance("GeneralSettingFragment"));
                }
            }));
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.a3), "", new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    pushPage(SettingListFragment.newInstance("BrowseSettingFragment"));
                }
            }));
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.a_), "", new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    pushPage(SettingListFragment.newInstance("ClearSettingFragment"));
                }
            }));
            String summary;
            if (!BrowserSettings.adBlockOpen.getValue()) {
                summary = ResourceUtils.getString2(R.string.it);
            } else {
                summary = String.format(ResourceUtils.getString2(R.string.j), String.valueOf(AdBlockManager.getInstance().getTotalHits()));
            }

            items.add(new SettingItem2(0, ""));
            // The toolkit, operations and search engine rows follow; the search engine row is left
            // out when addSearchEngineItem finds no engines.
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.cr), ResourceUtils.getString2(R.string.gf), new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    pushPage(SettingListFragment.newInstance("ToolkitSettingFragment"));
                }
            }));
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.tk), "", new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    pushPage(SettingListFragment.newInstance("OperationsAndGesturesSettingFragment"));
                }
            }));
            addSearchEngineItem(items);
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.b8), "", new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    pushPage(SettingListFragment.newInstance("DownloadSettingFragment"));
                }
            }));
            items.add(new SettingItem2(0, ""));
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.fz), "VIP Active \uD83E\uDD70", new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    pushPage(new SupportFragment());
                }
            }));
            // The update row may be left out on channels that hide upgrades, so the rows after it
            // do not sit at fixed positions.
            addUpdateItem(items);
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.oj), "", new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    pushPage(SettingListFragment.newInstance("TermsFragment"));
                }
            }));
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.h4), null, new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    pushPage(new AboutFragment());
                }
            }));
            // Server rows come last, before the footer, and include every entry not hidden by
            // default because the id filter is 0.
            addSettingItems(items);
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("NoPictureModeSettingFragment")) {
            setTitleResId(R.string.dh);
            SettingGroup noPictureGroup;
            // Radio rows for the no-picture mode of tab tabId. A click first sets site flag 3 to
            // true for that tab, then stores the row id, 0 to 2, in the tab's model. The initial
            // selection uses the stored value as a position, which is right because ids equal
            // positions.
            noPictureGroup = new SettingGroup(new SettingGroup.SelectionListener() {

                @Override
                public void onSelectionChanged() {
                    refreshAdapter();
                }

                @Override
                public void onItemClicked(RadioItem item, int owner) {
                    SiteConfigManager.getInstance().setSiteFlag(tabId, 3, true);
                    SiteConfigManager.getInstance().getNoPictureModel(tabId).setValue(item.id);
                }
            });
            noPictureGroup.addItem(0, 0, NoPictureModel.getName(0));
            noPictureGroup.addItem(1, 0, NoPictureModel.getName(1));
            noPictureGroup.addItem(2, 0, NoPictureModel.getName(2));
            noPictureGroup.select(SiteConfigManager.getInstance().getNoPictureModel(tabId).getValue());
            items.add(new SettingItem2(0, ""));
            items.addAll(noPictureGroup.getItems());
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("OpenIntentModeSettingFragment")) {
            setTitleResId(R.string.c2);
            SettingGroup openIntentGroup;
            // Same pattern as the no-picture page, using site flag 2 and the tab's open-intent
            // model with values 0 to 2.
            openIntentGroup = new SettingGroup(new SettingGroup.SelectionListener() {

                @Override
                public void onSelectionChanged() {
                    refreshAdapter();
                }

                @Override
                public void onItemClicked(RadioItem item, int owner) {
                    SiteConfigManager.getInstance().setSiteFlag(tabId, 2, true);
                    SiteConfigManager.getInstance().getOpenIntentModel(tabId).setValue(item.id);
                }
            });
            openIntentGroup.addItem(0, 0, OpenIntentModel.getName(0));
            openIntentGroup.addItem(1, 0, OpenIntentModel.getName(1));
            openIntentGroup.addItem(2, 0, OpenIntentModel.getName(2));
            openIntentGroup.select(SiteConfigManager.getInstance().getOpenIntentModel(tabId).getValue());
            items.add(new SettingItem2(0, ""));
            items.addAll(openIntentGroup.getItems());
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("PreferenceSettingFragment")) {
            // Only the two rows whose title is null and the hidden footer are built for this name.
            setTitleResId(R.string.eb);
            items.add(new SettingItem2(0, null));
            items.add(new SettingItem2(0, null));
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("RenderSettingFragment")) {
            setTitleResId(R.string.ej);
            SettingGroup renderGroup;
            // All five rows use id 0, so the listener takes the position as the rendering mode and
            // passes the same number to ThemeManager as the theme style before dispatching the
            // change event. Example: tapping the third row stores 2 in both.
            renderGroup = new SettingGroup(new SettingGroup.SelectionListener() {

                @Override
                public void onSelectionChanged() {
                    refreshAdapter();
                }

                @Override
                public void onItemClicked(RadioItem item, int index) {
                    BrowserSettings.setRenderingMode(index);
                    ThemeManager.setThemeStyle(index);
                    EventBus.getInstance().dispatch("EVENT_RENDERING_CHANGE", null);
                }
            });
            renderGroup.addItem(0, 0, BrowserSettings.getMenuTitle(0));
            renderGroup.addItem(0, 0, BrowserSettings.getMenuTitle(1));
            renderGroup.addItem(0, 0, BrowserSettings.getMenuTitle(2));
            renderGroup.addItem(0, 0, BrowserSettings.getMenuTitle(3));
            renderGroup.addItem(0, 0, BrowserSettings.getMenuTitle(4));
            renderGroup.select(BrowserSettings.getRenderingMode());
            items.add(new SettingItem2(0, ""));
            items.addAll(renderGroup.getItems());
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("SearchEngineSettingFragment")) {
            setTitleResId(R.string.fa);
            // The engine list is captured for the listener. With no list or no items array the
            // page returns an empty list without header or footer.
            final SearchEngineList engineList = SearchEngineManager.getEngineList();
            if (engineList == null || engineList.searchEngineItems == null) {
                return items;
            }
            final SettingGroup engineGroup = new SettingGroup(new SettingGroup.SelectionListener() {
                @Override
                public void onSelectionChanged() {
                    refreshAdapter();
                }

                @Override
                public void onItemClicked(RadioItem item, int index) {
                    // Custom search is turned off first, so tapping any engine row leaves custom
                    // search off even when the position is out of range or the entry has no id.
                    BrowserSettings.setUseCustomSearch(false);
                    if (engineList.searchEngineItems == null || index >= engineList.searchEngineItems.length) {
                        return;
                    }
                    SearchEngineItem engineItem = engineList.searchEngineItems[index];
                    if (engineItem == null || TextUtils.isEmpty(engineItem.id)) {
                        return;
                    }
                    // Stores the engine id, resets SearchEngineManager, announces the change, then
                    // rebuilds the items so the custom row loses its summary.
                    BrowserSettings.setSearchEngine(engineItem.id);
                    SearchEngineManager.reset();
                    EventBus.getInstance().dispatch("EVENT_SEARCH_CONFIG_CHANGED", null);
                    refreshItems();
                }
            });
            int selectIndex = 0;
            String selectEngine = BrowserSettings.getSearchEngine();
            // The loop stops at the first entry without id or name, keeping row positions equal to
            // array indexes as the listener assumes; with no saved match, position 0 is selected.
            for (int i = 0; i < engineList.searchEngineItems.length; i++) {
                SearchEngineItem item = engineList.searchEngineItems[i];
                if (item == null || TextUtils.isEmpty(item.id) || TextUtils.isEmpty(item.name)) {
                    break;
                }
                if (!TextUtils.isEmpty(selectEngine) && selectEngine.equals(item.id)) {
                    selectIndex = i;
                }
                engineGroup.addItem(0, 0, item.name);
            }
            boolean useCustomSearch = BrowserSettings.isUseCustomSearch();
            // With custom search on, the group gets -1, which is not the position of any engine
            // row.
            if (!useCustomSearch) {
                engineGroup.select(selectIndex);
            } else {
                engineGroup.select(-1);
            }
            items.add(new SettingItem2(0, ""));
            items.addAll(engineGroup.getItems());
            items.add(new SettingItem2(0, ""));
            String customSearchSummary = null;
            if (useCustomSearch) {
                customSearchSummary = ResourceUtils.getString2(R.string.gu);
            }
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.ao), customSearchSummary, new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    // Opens an edit dialog prefilled with the saved custom search URL; cancel only
                    // dismisses it.
                    final ItemGroup itemGroup = new ItemGroup(getHostActivity());
                    itemGroup.setTitle(R.string.ao);
                    final EditItem editItem = new EditItem(BrowserSettings.getCustomSearch(), null);
                    itemGroup.addItem(editItem);
                    itemGroup.addItem(new SideTextButtonItem(ResourceUtils.getString2(R.string.in),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    itemGroup.dismiss();
                                }
                            }, ResourceUtils.getString2(R.string.q6),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final EditText editText = editItem.getEditText();
                                    if (editText == null) {
                                        return;
                                    }
                                    final String query = editText.getText().toString();
                                    if (StringUtils.isBlank(query)) {
                                        ToastUtils.showShortResToast(R.string.ci);
                                        return;
                                    }
                                    // The trimmed input counts as a template only if it contains
                                    // "%s", passes UrlUtils.isValidUrl, and still parses after
                                    // String.format puts "test" in place of the placeholder. Any
                                    // exception, for example a string that also holds "%d", which
                                    // format cannot fill with text, leaves isTemplate false.
                                    final String searchUrl = query.trim();
                                    boolean isTemplate = false;
                                    try {
                                        isTemplate = searchUrl.contains("%s") && UrlUtils.isValidUrl(searchUrl)
                                                && Uri.parse(String.format(searchUrl, "test")) != null;
                                    } catch (Throwable ignored) {
                                    }
                                    // A rejected template shows both a toast and a dialog and
                                    // keeps the edit dialog open so the text can be corrected.
                                    if (!isTemplate) {
                                        ToastUtils.showShortResToast(R.string.ci);
                                        final MessageDialog messageDialog = new MessageDialog(getHostActivity());
                                        messageDialog.setTitle(R.string.ga);
                                        messageDialog.setContent(ResourceUtils.getString2(R.string.uy));
                                        messageDialog.show();
                                        return;
                                    }
                                    // Saves the template, turns custom search on and marks no
                                    // engine selected, then rebuilds, closes the dialog, resets
                                    // SearchEngineManager and announces the change.
                                    BrowserSettings.setCustomSearch(searchUrl);
                                    BrowserSettings.setUseCustomSearch(true);
                                    engineGroup.select(-1);
                                    refreshItems();
                                    itemGroup.dismiss();
                                    SearchEngineManager.reset();
                                    EventBus.getInstance().dispatch("EVENT_SEARCH_CONFIG_CHANGED", null);
                                }
                            }));
                    itemGroup.show();
                }
            }));
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("ToolkitSettingFragment")) {
            setTitleResId(R.string.cr);
            items.add(new SettingItem2(0, ""));
            // Each toolkit switch stores its flag and publishes the toolkit change event, so the
            // toolkit bar can rebuild from the new flags.
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.of), BrowserSettings.toolkitQrScan.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.toolkitQrScan.setValue(checked);
                    EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                }
            }));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.to), BrowserSettings.toolkitShare.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.toolkitShare.setValue(checked);
                    EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                }
            }));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.l2), BrowserSettings.toolkitFindInPage.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.toolkitFindInPage.setValue(checked);
                    EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                }
            }));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.t5), BrowserSettings.toolkitSavePage.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.toolkitSavePage.setValue(checked);
                    EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                }
            }));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.hg), BrowserSettings.toolkitAddHome.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.toolkitAddHome.setValue(checked);
                    EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                }
            }));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.l6), BrowserSettings.toolkitGenerateQrCode.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.toolkitGenerateQrCode.setValue(checked);
                    EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                }
            }));
            // Turning the force scale tool off also turns openForceScale off; turning it on leaves
            // that value alone.
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.qe), BrowserSettings.toolkitForceScale.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.toolkitForceScale.setValue(checked);
                    if (!checked) {
                        BrowserSettings.openForceScale.setValue(false);
                    }
                    EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                }
            }));
            // Likewise, turning translate off also clears pageTranslate, so no page keeps being
            // translated with the tool hidden.
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.qd), BrowserSettings.toolkitTranslate.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.toolkitTranslate.setValue(checked);
                    if (!checked) {
                        BrowserSettings.pageTranslate.setValue(false);
                    }
                    EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                }
            }));
            // The quick tool switch only exists on Android 6.0 (API 23) and above; turning it off
            // also clears quickTs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.s1), BrowserSettings.toolkitQuickTs.getValue(), new SwitchItem.CheckedListener() {
                    @Override
                    public void onCheckChanged(CompoundButton button, boolean checked) {
                        BrowserSettings.toolkitQuickTs.setValue(checked);
                        if (!checked) {
                            BrowserSettings.quickTs.setValue(false);
                        }
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));
            }
            items.add(new SettingItem2(0, ""));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.lh), BrowserSettings.showHomeMore.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.showHomeMore.setValue(checked);
                    EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                }
            }));
            items.add(new SettingItem2(0, ResourceUtils.getString2(R.string.li)));
            items.add(new SettingItem2(0, ""));
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.o3), null, new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    FileListFragment fragment = new FileListFragment();
                    fragment.setTitleResId(R.string.fb);
                    fragment.loadDirectory(Environment.getExternalStorageDirectory());
                    fragment.setViewMode(1);
                    fragment.setStateListener(new FragmentStateListener() {
                        @Override
                        public void saveState(int key, Object value) {

                        }

                        @Override
                        public void restoreState(int key, Object value) {
                            if (key == 1) {
                                File file = (File) value;
                                if (value != null) {
                                    String url = "file://" + file.getAbsolutePath();
                                    final MarkImportFragment markImportFragment = new MarkImportFragment();
                                    markImportFragment.bookmarkUrl = url;
                                    pushPage(markImportFragment);
                                }
                            }
                        }
                    });
                    pushPage(fragment);
                }
            }));
            // The export row is only added when the common config field enable_export_bokkmarks is
            // true.
            if (CommonConfigHolder.getConfig().enable_export_bokkmarks) {
                items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.kd), null, new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        // Export is started from onPermissionResult and runs as a Task tied to
                        // taskManager. compute writes "bookmarks_exported.html" at the external
                        // storage root and returns the File only if exportHtml reports success;
                        // onResult shows the full path in a dialog, or a failure toast on null.
                        ActivityDispatcher.dispatch("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {
                            @Override
                            public void onPermissionDenied() {

                            }

                            @Override
                            public void onPermissionResult(boolean granted) {
                                TaskScheduler.executeWithToken(taskManager, new Task() {
                                    @Override
                                    public Object compute() {
                                        File file = new File(Environment.getExternalStorageDirectory(), "bookmarks_exported.html");
                                        if (BookmarkManager.getInstance().exportHtml(file)) {
                                            return file;
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onResult(Object result) {
                                        super.onResult(result);
                                        if (result != null) {
                                            File file = (File) result;
                                            MessageDialog.showError(ResourceUtils.getString2(R.string.uq) + ":\n" + file.getAbsolutePath());
                                        } else {
                                            ToastUtils.showShortResToast(R.string.up);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }));
            }
            items.add(new SettingItem2(0, ""));
            // The server row with id 80001 is added, even if hidden by default, except on the
            // channel that isChannel30190 reports.
            if (!PackageUtils.isChannel30190()) {
                addServerSettingItems(items, 80001);
            }
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("UaSettingFragment")) {
            setTitleResId(R.string.v8);
            final UAModel uaModel;
            // uaModel is read once for tabId while building and is used for the initial selection,
            // the custom check and the prefilled text; the listeners fetch the model again when
            // they write.
            uaModel = SiteConfigManager.getInstance().getUaModel(tabId);
            SettingGroup uaGroup;
            uaGroup = new SettingGroup(new SettingGroup.SelectionListener() {
                @Override
                public void onSelectionChanged() {
                    refreshAdapter();
                }

                // Flag 1 is set on the tab's site config before the UA value. The rows are the
                // UA types 0 to 4 in order, so the position is the stored value and select with
                // it checks the right row.
                @Override
                public void onItemClicked(RadioItem item, int index) {
                    SiteConfigManager.getInstance().setSiteFlag(tabId, 1, true);
                    SiteConfigManager.getInstance().getUaModel(tabId).setValue(index);
                    refreshItems();
                }
            });
            uaGroup.addItem(0, 0, UAModel.getName(0));
            uaGroup.addItem(1, 0, UAModel.getName(1));
            uaGroup.addItem(2, 0, UAModel.getName(2));
            uaGroup.addItem(3, 0, UAModel.getName(3));
            uaGroup.addItem(4, 0, UAModel.getName(4));
            uaGroup.select(uaModel.getValue());
            items.add(new SettingItem2(0, ""));
            items.addAll(uaGroup.getItems());
            items.add(new SettingItem2(0, ""));
            // A stored value of -1 means a custom user agent, which no radio row stands for, so
            // only the custom row's summary marks it.
            boolean customSet = uaModel.getValue() == -1;
            String customSummary = null;
            if (customSet) {
                customSummary = ResourceUtils.getString2(R.string.gu);
            }
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.ap), customSummary, new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    final ItemGroup itemGroup = new ItemGroup(getHostActivity());
                    itemGroup.setTitle(R.string.ap);
                    // The edit box starts with the tab's saved custom user agent; cancel only
                    // dismisses the dialog.
                    final EditItem editItem = new EditItem(uaModel.getCustomUA(), null);
                    itemGroup.addItem(editItem);
                    itemGroup.addItem(new SideTextButtonItem(ResourceUtils.getString2(R.string.in),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    itemGroup.dismiss();
                                }
                            }, ResourceUtils.getString2(R.string.q6),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final EditText editText = editItem.getEditText();
                                    if (editText == null) {
                                        return;
                                    }
                                    // Confirming stores the text exactly as typed, with no
                                    // trimming or empty check, sets the value to -1, marks no row
                                    // selected, then rebuilds and closes the dialog.
                                    SiteConfigManager.getInstance().setSiteFlag(tabId, 1, true);
                                    UAModel uaModel = SiteConfigManager.getInstance().getUaModel(tabId);
                                    uaModel.setCustomUA(editText.getText().toString());
                                    uaModel.setValue(-1);
                                    uaGroup.select(-1);
                                    refreshItems();
                                    itemGroup.dismiss();
                                }
                            }));
                    itemGroup.show();
                }
            }));
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("AddressBarSettingFragment")) {
            setTitleResId(R.string.s);
            SettingGroup addressBarGroup;
            // All three rows use id 0, so the position is the mode. It is stored through
            // BrowserSettings and also copied into the static StoragePaths.readMode, so code
            // reading that field sees the change at once.
            addressBarGroup = new SettingGroup(new SettingGroup.SelectionListener() {
                @Override
                public void onSelectionChanged() {
                    refreshAdapter();
                }

                @Override
                public void onItemClicked(RadioItem item, int index) {
                    BrowserSettings.setAddressBarMode(index);
                    StoragePaths.readMode = index;
                }
            });
            addressBarGroup.addItem(0, 0, BrowserSettings.getOpenIntentTitle(0));
            addressBarGroup.addItem(0, 0, BrowserSettings.getOpenIntentTitle(1));
            addressBarGroup.addItem(0, 0, BrowserSettings.getOpenIntentTitle(2));
            addressBarGroup.select(BrowserSettings.getAddressBarMode());
            items.add(new SettingItem2(0, ""));
            items.addAll(addressBarGroup.getItems());
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("GeneralSettingFragment")) {
            setTitleResId(R.string.ti);
            items.add(new SettingItem2(0, ""));
            items.add(new SettingItem2(0, ResourceUtils.getString2(R.string.hi)));
            String openIntentSummary = BrowserSettings.getOpenIntentTitle(BrowserSettings.getAddressBarMode());
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.s), openIntentSummary, new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    final SettingListFragment fragment = SettingListFragment.newInstance("AddressBarSettingFragment");
                    pushPage(fragment);
                }
            }));
            String summary = FullScreenTypeModel.getName(BrowserSettings.fullScreenType.getValue());
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.c5), summary, new ActionItem.ActionListener() {

                @Override
                public void onAction() {
                    final SettingListFragment fragment = SettingListFragment.newInstance("FullScreenModeSettingFragment");
                    pushPage(fragment);
                }
            }));
            // Besides storing the flag, the switch applies full screen to the host activity right
            // away, reading the value back from the setting; with no host activity only the stored
            // value changes.
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.td), BrowserSettings.fullScreen.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.fullScreen.setValue(checked);
                    FrameActivity hostActivity = getHostActivity2();
                    if (hostActivity != null) {
                        hostActivity.setFullScreen(BrowserSettings.fullScreen.getValue());
                    }
                }
            }));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.o7), BrowserSettings.searchHistory.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.searchHistory.setValue(checked);
                }
            }));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.fh), BrowserSettings.searchClipboard.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.searchClipboard.setValue(checked);
                }
            }));
            items.add(new SettingItem2(0, ""));
            items.add(new SettingItem2(0, ResourceUtils.getString2(R.string.th)));
            String renderSummary = BrowserSettings.getMenuTitle(BrowserSettings.getRenderingMode());
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.ej), renderSummary, new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    final SettingListFragment fragment = SettingListFragment.newInstance("RenderSettingFragment");
                    pushPage(fragment);
                }
            }));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.cd), BrowserSettings.isImmersiveBrowsing(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.setImmersiveBrowsing(checked);
                }
            }));
            // The status bar and navigation bar switches exist only on Android 4.4 (API 19) and
            // above; each stores its flag, copies it to the host activity's field, and calls
            // refreshTheme so it takes effect at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.tn), BrowserSettings.shadowStatusBar.getValue(), new SwitchItem.CheckedListener() {
                    @Override
                    public void onCheckChanged(CompoundButton button, boolean checked) {
                        BrowserSettings.shadowStatusBar.setValue(checked);
                        FrameActivity activity = getHostActivity2();
                        if (activity != null) {
                            activity.lightStatusBar = checked;
                            activity.refreshTheme();
                        }
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.tm), BrowserSettings.shadowNavigationBar.getValue(), new SwitchItem.CheckedListener() {
                    @Override
                    public void onCheckChanged(CompoundButton button, boolean checked) {
                        BrowserSettings.shadowNavigationBar.setValue(checked);
                        FrameActivity activity = getHostActivity2();
                        if (activity != null) {
                            activity.lightNavBar = checked;
                            activity.refreshTheme();
                        }
                    }
                }));
            }

            items.add(new SettingItem2(0, ""));
            items.add(new SettingItem2(0, ResourceUtils.getString2(R.string.tj)));
            // summary is reused here for the text zoom name, after being used for the full screen
            // row above.
            summary = TextZoomModel.getName(BrowserSettings.textZoom.getValue());
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.bz), summary, new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    final SettingListFragment fragment = SettingListFragment.newInstance("FontSettingFragment");
                    pushPage(fragment);
                }
            }));
            // The language summary is looked up from the stored id with the app context, the same
            // call the language page uses to choose its selected row.
            String localeSummary = CustomLocaleModel.getName(BrowserSettings.customLocale.getValue(AppContext.getContext()));
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.oh), localeSummary, new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    final SettingListFragment fragment = SettingListFragment.newInstance("CustomLunguageSettingFragment");
                    pushPage(fragment);
                }
            }));
            SettingItem2 footer = new SettingItem2(0, "");
            items.add(footer);
        } else if (isFragmentEnabled("OperationsAndGesturesSettingFragment")) {
            setTitleResId(R.string.tk);
            items.add(new SettingItem2(0, null));
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.b2), BrowserSettings.isDoubleTabScroll(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.setDoubleTabScroll(checked);
                }
            }));
            // The pull-to-reload switch dispatches its event so open web pages can turn pull
            // reload on or off.
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.ed), BrowserSettings.isPagePullReload(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.setPagePullReload(checked);
                    EventBus.getInstance().dispatch("EVENT_PULL_RELOAD_CONFIG_CHANGE", null);
                }
            }));
            // After the gesture setting changes, the event is dispatched and the list is rebuilt
            // so every row shows current values.
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.e2), BrowserSettings.pageGesture.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.pageGesture.setValue(checked);
                    EventBus.getInstance().dispatch("EVENT_NAV_GESTURE_CONFIGURATION_CHANGED", null);
                    refreshItems();
                }
            }));
            items.add(new SettingItem2(0, null));
            items.add(new SettingItem2(0, getString(R.string.j4)));
            // The tab count switch publishes an event so the view that shows the window count can
            // update.
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.tu), BrowserSettings.showMultiWindowCount.getValue(), new SwitchItem.CheckedListener() {

                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.showMultiWindowCount.setValue(checked);
                    EventBus.getInstance().publish("EVENT_WEB_TAG_COUNT_CHANGED");
                }
            }));
            String summary = ForwardOptionModel.getName(BrowserSettings.forwardOption.getMode());
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.ts), summary, new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    final SettingListFragment fragment = SettingListFragment.newInstance("ForwardOptionFragment");
                    pushPage(fragment);
                }
            }));
            items.add(new SettingItem2(0, ResourceUtils.getString2(R.string.tt)));
            SettingItem2 footer = new SettingItem2(0, null);
            items.add(footer);
        } else if (isFragmentEnabled("ForwardOptionFragment")) {
            setTitleResId(R.string.ts);
            SettingGroup forwardGroup;
            // The rows are listed with ids 1, 3, 2 and 0, so position and stored value differ; the
            // listener stores item.id and the initial selection uses selectById on getMode.
            // Example: tapping the second row stores 3.
            forwardGroup = new SettingGroup(new SettingGroup.SelectionListener() {
                @Override
                public void onSelectionChanged() {
                    refreshAdapter();
                }

                @Override
                public void onItemClicked(RadioItem item, int index) {
                    BrowserSettings.forwardOption.setValue(item.id);
                }
            });
            forwardGroup.addItem(1, 0, ForwardOptionModel.getName(1));
            forwardGroup.addItem(3, 0, ForwardOptionModel.getName(3));
            forwardGroup.addItem(2, 0, ForwardOptionModel.getName(2));
            forwardGroup.addItem(0, 0, ForwardOptionModel.getName(0));
            forwardGroup.selectById(BrowserSettings.forwardOption.getMode());
            items.add(new SettingItem2(0, ""));
            items.addAll(forwardGroup.getItems());
            items.add(new SettingItem2(0, ResourceUtils.getString2(R.string.tt)));
            SettingItem2 footer = new SettingItem2(0, "");
            footer.setVisible(false);
            items.add(footer);
        } else if (isFragmentEnabled("TermsFragment")) {
            setTitleResId(R.string.oj);
            items.add(new SettingItem2(0, ""));
            // Both rows open a SingleWebFragment whose address comes from a string resource and
            // whose title comes from the row's own title resource.
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.u_), "", new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    SingleWebFragment fragment = new SingleWebFragment();
                    fragment.setTitleResId(R.string.u_);
                    fragment.loadUrl(ResourceUtils.getString2(R.string.ua));
                    pushPage(fragment);
                }
            }));

            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.rs), "", new ActionItem.ActionListener() {

                @Override
                public void onAction() {
                    SingleWebFragment fragment = new SingleWebFragment();
                    fragment.setTitleResId(R.string.rs);
                    fragment.loadUrl(ResourceUtils.getString2(R.string.rt));
                    pushPage(fragment);
                }
            }));
            items.add(new SettingItem2(0, ""));
            // The first click listener passed to showConfirm does nothing. The second clears
            // acceptedTerms and acceptedStatistics and then finishes the host activity, if there
            // is one.
            items.add(new ActionItem(0, 0, ResourceUtils.getString2(R.string.s7), "", new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    MessageDialog.showConfirm(getHostActivity(), ResourceUtils.getString2(R.string.s8),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    BrowserSettings.acceptedTerms.setValue(false);
                                    BrowserSettings.acceptedStatistics.setValue(false);
                                    Activity activity = getHostActivity();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            });
                }
            }));
            items.add(new SettingItem2(0, ""));
            // The statistics switch also turns crash catching on or off, so both follow one
            // choice.
            items.add(new SwitchItem(0, 0, ResourceUtils.getString2(R.string.sg), BrowserSettings.acceptedStatistics.getValue(), new SwitchItem.CheckedListener() {
                @Override
                public void onCheckChanged(CompoundButton button, boolean checked) {
                    BrowserSettings.acceptedStatistics.setValue(checked);
                    AppContext.setCrashCatchEnabled(checked);
                }
            }));
            // The note text is formatted with the app channel passed twice, one value for each of
            // two placeholders in the resource string.
            items.add(new SettingItem2(0, String.format(ResourceUtils.getString2(R.string.tz),
                    AppContext.getAppChannel(), AppContext.getAppChannel())));
            SettingItem2 footer = new SettingItem2(0, "");
            items.add(footer);
        }
        // Names without a branch reach here with an empty list; every matched branch reaches here
        // too, apart from the search engine page's early return.
        return items;
    }

}
