/*
 * Builds a page that lists the web resources recorded for the current page and lets the user
 * filter them by type, open, download or copy them, and turn them into ad-block rules.
 * titleOrDefault rebuilds the list from the host's WebResourceCache and then asks the
 * ResourceSniffer for more entries. When the sniffer answers, those entries are added to the cache
 * and buildItems runs again through the task scheduler. buildItems keeps the full list in items
 * and counts each type into the tab payloads; selectCategory and applyFilter then pick the subset
 * that the list shows. The six tabs are found only by index, so fillCategories has to run before
 * anything reads them.
 */
package com.z28j.feel.netlog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.garralia.feel.UrlOpener;
import com.app.feel.webview.SingleWebFragment;
import com.app.feel.webview.WebViewController;
import com.z28j.adblock.AdBlockManager;
import com.z28j.feel.webview.resource.ResourceSniffer;
import com.z28j.gson.model.VideoInfo;
import com.z28j.common.DownloaderManager;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.listview.ListItem;
import com.z28j.mango.listview.custom.CustomViewListView;
import com.z28j.mango.listview.custom.ExtraItemModel;
import com.z28j.mango.frame.ActionButton;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.task.ValueTask;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.view.ImageStyle;
import com.z28j.mango.view.TextViewStyle;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.popup.ActionPopup;
import com.z28j.mango.view.popup.TextItem;
import com.z28j.mango.view.row.ButtonItem;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.tab.CategoryTabAdapter;
import com.z28j.mango.view.tab.CategoryTabView;
import com.z28j.mango.view.tab.TabItem;
import com.z28j.mango.view.tab.TabTag;
import com.z28j.setting.BrowserSettings;

import java.util.ArrayList;
import java.util.List;

public class NetLogFragment extends PageFragment {
    /**
     * Supplies the resource cache, the sniffer, the page URL and the video listener; setHost must
     * be called before onViewReady, because buildItems reads it at once.
     */
    private WebViewController host;

    private CategoryTabView categoryList;
    private CategoryTabAdapter categoryAdapter;
    private CustomViewListView resourceList;

    /**
     * The full, unfiltered list from the last buildItems; it is replaced as a whole, never edited
     * in place, and applyFilter builds the shown subset from it.
     */
    private List<ListItem> items = new ArrayList<ListItem>();
    /**
     * Raw screen coordinates of the latest touch on the list, written by the touch listener and
     * read when the long-press popup is placed.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * Index of the selected tab, 0 to 5, in the order fillCategories adds the tabs and the order
     * the switch in applyFilter tests them.
     */
    private int category;

    /**
     * Marks exactly the tab at this index as selected, refreshes the tab strip and filters the
     * list again; an index outside 0..5 selects no tab, and applyFilter then shows every item.
     */
    private void selectCategory(int category) {
        this.category = category;

        for (int i = 0; i < categoryAdapter.getCount(); ++i) {
            TabItem tabItem = (TabItem) categoryAdapter.getItem(i);
            if (category == i) {
                tabItem.selected = true;
            } else {
                tabItem.selected = false;
            }
        }
        // Redraws the tabs so that both the selection state and the counts set by buildItems
        // appear.
        categoryAdapter.notifyDataSetChanged();

        applyFilter();
    }

    /**
     * Asks the user to confirm an ad-block rule for the URL; if ad blocking is off, the user is
     * first asked to turn it on.
     */
    public static void confirmBlockRule(final boolean isSameDomain, final String url, final Activity activity) {
        // Ad blocking is off: after confirming, the setting is switched on and the method calls
        // itself, which now takes the else branch and shows the rule dialog.
        if (!BrowserSettings.adBlockOpen.getValue()) {
            final MessageDialog dialog = new MessageDialog(activity);
            dialog.setContent(ResourceUtils.getString2(R.string.ha));
            dialog.setLeftButton(ResourceUtils.getString2(R.string.in), (View.OnClickListener) new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightButton(ResourceUtils.getString2(R.string.q6), (View.OnClickListener) new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    BrowserSettings.adBlockOpen.setValue(true);

                    confirmBlockRule(isSameDomain, url, activity);

                    // Tells the blocker that the setting changed, after the rule dialog has
                    // already been opened by the call above.
                    AdBlockManager.getInstance().notifyConfigChanged();

                    MessageDialog.showMessage(activity, ResourceUtils.getString2(R.string.h_));
                }
            });

            dialog.show();
        } else {
            // Rule is either anchored to the host ("||host^") or to the exact address ("||address|")
            String newRule = "|" + url + "|";

            if (url.startsWith("http://")) {
                String host = UrlUtils.getHost(url);
                if (host != null && isSameDomain) {
                    newRule = "||" + host + "^";
                } else {
                    newRule = "||" + url.substring("http://".length()) + "|";
                }
            } else if (url.startsWith("https://")) {
                String host = UrlUtils.getHost(url);
                if (host != null && isSameDomain) {
                    newRule = "||" + host + "^";
                } else {
                    newRule = "||" + url.substring("https://".length()) + "|";
                }
            }

            MessageDialog dialog = new MessageDialog(activity);
            dialog.setTitle(R.string.hp);
            dialog.setContent(newRule);
            // The final copy lets the click listener read the rule that was built.
            final String ruleCopy = newRule;
            dialog.setLeftButton(ResourceUtils.getString2(R.string.in), (View.OnClickListener) new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setRightButton(ResourceUtils.getString2(R.string.q6), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // addCustomRules takes a list, so the single rule is wrapped in one.
                    List<String> rules = new ArrayList<String>();
                    rules.add(ruleCopy);
                    AdBlockManager.getInstance().addCustomRules(rules);

                    ToastUtils.showShortResToast(R.string.r);
                    MessageDialog.showMessage(activity, "您也可以去广告拦截-" + ResourceUtils.getString2(R.string.j_) + "中删除拦截规则");

                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Shows the cached resources at once, then asks the sniffer for more; if it answers, the list
     * is built a second time.
     */
    private void titleOrDefault() {
        buildItems();
        requestResources();
    }

    /**
     * The order here fixes the tab indices used by applyFilter, buildItems and category; the first
     * tab starts selected.
     */
    private void fillCategories() {
        List<TabItem> list = new ArrayList<TabItem>();
        list.add(new TabItem(ResourceUtils.getString2(R.string.eq), true));
        list.add(new TabItem(ResourceUtils.getString2(R.string.es), false));
        list.add(new TabItem(ResourceUtils.getString2(R.string.eu), false));
        list.add(new TabItem(ResourceUtils.getString2(R.string.et), false));
        list.add(new TabItem(ResourceUtils.getString2(R.string.er), false));
        list.add(new TabItem(ResourceUtils.getString2(R.string.ev), false));
        categoryAdapter.setItemList(list);
    }

    /**
     * Keeps only items whose extra holds a WebResource and whose type fits the tab: tab 2 takes
     * both VIDEO and MUSIC, and tab 5 takes only NONE.
     */
    private void applyFilter() {
        List<ListItem> list = new ArrayList<ListItem>();
        for (ListItem item : items) {
            if (item.extra == null) {
                continue;
            }
            WebResource res = (WebResource) item.extra;
            switch (category) {
                case 0:
                    break;
                case 1:
                    if (res.getType() != WebResource.ResourceType.IMAGE) {
                        continue;
                    }
                    break;
                case 2:
                    if ((res.getType() != WebResource.ResourceType.VIDEO)
                            && (res.getType() != WebResource.ResourceType.MUSIC)) {
                        continue;
                    }
                    break;
                case 3:
                    if (res.getType() != WebResource.ResourceType.JS) {
                        continue;
                    }
                    break;
                case 4:
                    if (res.getType() != WebResource.ResourceType.CSS) {
                        continue;
                    }
                    break;
                case 5:
                    if (res.getType() != WebResource.ResourceType.NONE) {
                        continue;
                    }
                    break;
            }
            list.add(item);
        }
        // The adapter's list is replaced by a new one, so items itself is left as it was.
        resourceList.getAdapter().setItemList(list);
    }

    /**
     * Turns the cache into list rows and counts each type into the tab payloads; it reads tabs 0
     * to 5 by index, so fillCategories must have filled them first.
     */
    private void buildItems() {
        TabItem tabAll = (TabItem) categoryAdapter.getItem(0);
        TabItem tabImages = (TabItem) categoryAdapter.getItem(1);
        TabItem tabVideo = (TabItem) categoryAdapter.getItem(2);
        TabItem tabJs = (TabItem) categoryAdapter.getItem(3);
        TabItem tabCss = (TabItem) categoryAdapter.getItem(4);
        TabItem tabOthers = (TabItem) categoryAdapter.getItem(5);
        // Counts are reset on each rebuild so that a refresh does not add to the old totals.
        tabAll.payload = 0;
        tabImages.payload = 0;
        tabVideo.payload = 0;
        tabJs.payload = 0;
        tabCss.payload = 0;
        tabOthers.payload = 0;

        List<ListItem> tmpList = new ArrayList<ListItem>();
        // With no cache, items becomes empty and every count stays zero.
        WebResourceCache webResourceCache = host.getNetLoger2();
        if (webResourceCache != null) {
            // Loops over a separate list holding the cache's current entries, not the cache's own
            // list.
            List<WebResource> tmpResources = new ArrayList<WebResource>();
            tmpResources.addAll(webResourceCache.getResources());
            for (WebResource resource : tmpResources) {
                if (resource == null) {
                    continue;
                }
                ListItem item = new ListItem();
                item.title = new TextViewStyle(resource.url);
                item.title.maxLines = 10;

                ExtraItemModel extra = new ExtraItemModel();
                // A size label appears when either side is known, for example "640 x 0".
                if ((resource.width > 0) || (resource.height > 0)) {
                    String text = "" + resource.width + " x " + resource.height;
                    extra.title = new TextViewStyle(text);
                    extra.title.textColor = ThemeManager.getTheme().hintColor;
                }
                if (!TextUtils.isEmpty(resource.title)) {
                    String title = "";
                    if (!TextUtils.isEmpty(resource.title)) {
                        title = resource.title;
                    }
                    item.info = new TextViewStyle(title);
                }

                // Types are counted just as applyFilter groups them: MUSIC goes with VIDEO, and
                // NONE falls to the last tab.
                switch (resource.getType()) {
                    case IMAGE:
                        tabImages.payload = (Integer) tabImages.payload + 1;
                        break;
                    case VIDEO:
                    case MUSIC:
                        tabVideo.payload = (Integer) tabVideo.payload + 1;
                        break;
                    case JS:
                        tabJs.payload = (Integer) tabJs.payload + 1;
                        break;
                    case CSS:
                        tabCss.payload = (Integer) tabCss.payload + 1;
                        break;
                    default:
                        tabOthers.payload = (Integer) tabOthers.payload + 1;
                        break;
                }

                // Image rows use the image itself as their thumbnail; every other row uses the
                // type icon from getIcon.
                if ((resource.getType() == WebResource.ResourceType.IMAGE)
                        && (!StringUtils.isEmpty(resource.url))) {
                    item.icon = new ImageStyle(resource.url);
                } else {
                    item.icon = new ImageStyle(resource.getIcon());
                }
                item.icon.cached = true;

                item.data = extra;
                item.extra = resource;
                tmpList.add(item);
            }
        }

        items = tmpList;
        // The "all" count is the number of rows built, with null entries skipped; for example, 3
        // images and 2 scripts give 5, 3 and 2.
        tabAll.payload = items.size();

        // Applying the current tab again filters the new items and redraws the new counts.
        selectCategory(category);
    }

    /**
     * Asks the sniffer for the page's resources and merges them into the cache; nothing happens if
     * the host has no cache or no sniffer.
     */
    private void requestResources() {
        final WebResourceCache webResourceCache = host.getNetLoger2();
        if (webResourceCache != null) {
            ResourceSniffer sniffer = host.getSqInterface();

            if (sniffer != null) {
                sniffer.requestResource(new ResourceSniffer.ResourceListener() {
                    @Override
                    public void onResourcesParsed(WebResourceInfo[] sources) {
                        // A null answer adds nothing and starts no rebuild.
                        if (sources != null) {
                            ToastUtils.debugLog("RequestResource:" + sources.length);
                            for (WebResourceInfo source :
                                    sources) {
                                webResourceCache.addWebResource(source);
                            }
                            // The rebuild is not done inside the sniffer callback; it is submitted
                            // to the task scheduler, and buildItems runs in onResult.
                            TaskScheduler.submitValue(taskManager, new ValueTask(null) {
                                @Override
                                public void onResult(Object value) {
                                    super.onResult(value);
                                    buildItems();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater,
                                  ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getHostActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        categoryList = new CategoryTabView(getHostActivity());
        categoryAdapter = new CategoryTabAdapter() {
            @Override
            public void bindView(int pos, TabItem item, View view, TabTag holder) {
                super.bindView(pos, item, view, holder);
                TextView txt = (TextView) view;
                if (item != null && item.title != null && item.payload != null && ((Integer) item.payload).intValue() > 0) {
                    txt.setText(item.title + "(" + item.payload + ")");
                }
            }
        };
        categoryList.setAdapter(categoryAdapter);
        categoryList.setBackgroundColor(Color.WHITE);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCategory(position);
            }
        });
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the tab strip fills the width with its
        // natural height.
        root.addView(categoryList, -1, -2);

        View line = new View(getHostActivity());
        line.setBackgroundResource(R.color.a_);
        // A divider one pixel high between the tabs and the list.
        root.addView(line, -1, 1);

        resourceList = new CustomViewListView(getHostActivity());
        // A tap opens a menu with three actions for that resource: open it in the app, open it
        // externally, or download it.
        resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
                ListItem model = (ListItem) resourceList.getAdapter().getModelAt(position);
                if ((model != null) && (model.extra != null)) {
                    final WebResource resource = (WebResource) model.extra;
                    final ItemGroup menu = new ItemGroup(getHostActivity());
                    menu.setTitle2(ResourceUtils.getString2(R.string.dx)).addItem(new ButtonItem(ResourceUtils.getString2(R.string.dq), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Audio and video are passed to the host's listener as a one-item
                            // video list together with the page URL; anything else opens in a new
                            // web page.
                            if (resource.getType() == WebResource.ResourceType.MUSIC
                                    || resource.getType() == WebResource.ResourceType.VIDEO) {
                                VideoInfo videoInfo = WebResourceCache.toVideoInfo(resource);
                                List<VideoInfo> list = new ArrayList<VideoInfo>();
                                list.add(videoInfo);
                                NetLogFragment.this.host.getHostListener().onVideosFound(list, host.getPageUrl());
                            } else {
                                SingleWebFragment fragment = new SingleWebFragment();
                                fragment.loadUrl(resource.url);
                                fragment.setOriginalUrl(resource.url);
                                fragment.setUseWebTitle(true);
                                pushPage(fragment);
                            }

                            menu.dismiss();
                        }
                    })).addItem(
                            new ButtonItem(ResourceUtils.getString2(R.string.ds), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Tries an external app chosen by the URL and the guessed
                                        // MIME type; if starting it throws, the URL goes to
                                        // UrlOpener and this page closes.
                                        Intent viewInt = new Intent(Intent.ACTION_VIEW);
                                        if (resource.getType() == WebResource.ResourceType.VIDEO) {
                                            viewInt.setDataAndType(Uri.parse(resource.url), resource.getMimeType());
                                        } else {
                                            viewInt.setDataAndType(Uri.parse(resource.url), resource.getMimeType());
                                        }
                                        viewInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(viewInt);
                                        ToastUtils.debugLog(resource.getMimeType());
                                    } catch (Throwable ignored) {
                                        UrlOpener.openUrl(getHostActivity(), resource.url, false);
                                        exitPage();
                                    }
                                }
                            })
                    ).addItem(
                            new ButtonItem(ResourceUtils.getString2(R.string.b3), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Downloads the raw resource URL, then closes the menu.
                                    DownloaderManager.startDownload(resource.url);
                                    menu.dismiss();
                                }
                            })
                    ).show();
                }
            }
        });
        // Remember the last touch position so the long-press popup opens there
        resourceList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                return false;
            }
        });
        // A long press opens a popup at the last touch point, with options to copy the URL or to
        // block it by host or by exact address.
        resourceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem model = (ListItem) resourceList.getAdapter().getModelAt(position);
                if ((model != null) && (model.extra != null)) {
                    final WebResource resource = (WebResource) model.extra;
                    ActionPopup.show3(getHostActivity(), touchX, touchY, new TextItem(ResourceUtils.getString2(R.string.j7), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardUtils.copyTextWithToast(resource.url);
                                }
                            }),
                            new TextItem(ResourceUtils.getString2(R.string.hq), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmBlockRule(true, resource.url, getHostActivity());
                                }
                            }),
                            new TextItem(ResourceUtils.getString2(R.string.hr), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmBlockRule(false, resource.url, getHostActivity());
                                }
                            }));
                }
                // Always returns true, which consumes the long press so the tap menu does not also
                // open.
                return true;
            }
        });
        root.addView(resourceList, -1, -1);

        // The title-bar button reloads the list from the cache and the sniffer.
        ActionButton actionButton = new ActionButton(R.string.n6, DisplayUtils.dpToPx(10.0F), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleOrDefault();
            }
        });
        setRightButton(actionButton);

        // Creates the list adapter that applyFilter later fills through getAdapter().
        resourceList.setupCustomViewAdapter();

        return root;
    }

    @Override
    protected String getDefaultTitle() {
        return "NetLogFragment";
    }

    public void setHost(WebViewController host) {
        this.host = host;
    }

    @Override
    public void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);

        // The theme's card colour replaces the white set when the view was created.
        categoryList.setBackgroundColor(theme.cardColor);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        // fillCategories must come before selectCategory and titleOrDefault, because both read the
        // tabs by index.
        setTitleResId(R.string.ew);
        fillCategories();
        selectCategory(0);
        titleOrDefault();
    }
}
