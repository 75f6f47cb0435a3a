package com.z28j.adblock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.z28j.adblock.FilterListParser.ElementHideRule;
import com.z28j.adblock.FilterListParser.FilterList;
import com.z28j.adblock.FilterListParser.Rule;
import com.garralia.feel.R;
import com.app.feel.webview.SingleWebFragment;
import com.z28j.gson.model.AdBlockConfig;
import com.z28j.gson.model.AdblockAttachInfo;
import com.z28j.mango.menu.ActionBarView;
import com.z28j.mango.menu.ActionItem;
import com.z28j.mango.frame.ActionButton;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.listview.ListItem;
import com.z28j.mango.listview.custom.CustomViewListView;
import com.z28j.mango.listview.custom.ExtraItemModel;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DateUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.CheckBoxState;
import com.z28j.mango.view.ImageStyle;
import com.z28j.mango.view.TextViewStyle;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.row.ButtonItem;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.row.TextItem;
import com.z28j.mango.view.popup.ActionPopup;
import com.z28j.mango.view.popup.MenuItem2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdBlockRuleListFragment extends PageFragment {

    /**
     * Read in createContentView to choose between custom and subscription behaviour; if it is null
     * the list stays empty and no menu button is made.
     */
    public FilterList subscription;
    /**
     * Null turns domain filtering off, an empty string keeps only rules without exactly one
     * domain, and any other value keeps element-hide rules whose single domain equals it.
     */
    public String domainFilter;

    private ActionBarView itemListView;
    private List<ActionItem> editMenuItems;
    private CustomViewListView ruleListView;
    private ActionButton menuItem;
    /**
     * Raw screen position of the last touch, saved so the long-press popup opens under the finger.
     */
    private int touchX = 0, touchY = 0;
    /**
     * Set after custom rules are deleted so that onDestroy reloads the manager once when the page
     * goes away.
     */
    private boolean needsRefresh = false;

    @Override
    protected String getDefaultTitle() {
        return "AdBlockRuleListFragment";
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ruleListView = new CustomViewListView(getHostActivity());
        setTitleResId(R.string.kk);
        ruleListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still handle the touch as a click or long-click.
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                return false;
            }
        });
        ruleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = (ListItem) ruleListView.getAdapter().getModelAt(position);
                // Rows whose extra is not a Rule ignore taps.
                if (item == null || item.extra == null || !(item.extra instanceof Rule)) {
                    return;
                }
                final Rule rule = (Rule) item.extra;

                MessageDialog.showDialog(getHostActivity(), ResourceUtils.getString2(R.string.ga), rule.rawText,
                    ResourceUtils.getString2(R.string.am), ResourceUtils.getString2(R.string.i9),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardUtils.copyTextWithToast(rule.rawText);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            }
        });
        ruleListView.setupCustomViewAdapter();

        if (subscription != null) {
            if (TextUtils.equals("filter://custom", subscription.source)) {
                ruleListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                        LogUtils.debug(tag, "onItemLongClick " + position);
                        // In edit mode the long-press is consumed without a popup.
                        if (ruleListView.isEditMode()) {
                            return true;
                        }
                        ListItem item = (ListItem) ruleListView.getAdapter().getModelAt(position);
                        if (item == null || item.extra == null) {
                            return true;
                        }
                        // Returning false for rows without a Rule leaves the long-press unhandled
                        // here.
                        if (!(item.extra instanceof Rule)) {
                            return false;
                        }
                        final Rule rule = (Rule) item.extra;
                        ActionPopup.show3(getHostActivity(), touchX, touchY,
                                new com.z28j.mango.view.popup.TextItem(ResourceUtils.getString2(R.string.am), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ClipboardUtils.copyTextWithToast(rule.rawText);
                                    }
                                }),
                                new com.z28j.mango.view.popup.TextItem(ResourceUtils.getString2(R.string.au), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        List<Rule> removeRules = new ArrayList<Rule>();
                                        removeRules.add(rule);
                                        // The manager reload is deferred to onDestroy through
                                        // needsRefresh, while reloadRules rebuilds the rows from
                                        // subscription now.
                                        AdBlockManager.getInstance().removeCustomRules(removeRules);
                                        needsRefresh = true;
                                        reloadRules();
                                    }
                                }),
                                new com.z28j.mango.view.popup.TextItem(ResourceUtils.getString2(R.string.d0), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The pressed row is checked before edit mode is entered,
                                        // so it starts out selected.
                                        if (!ruleListView.isEditMode()) {
                                            ruleListView.setItemChecked(position, true);
                                        }
                                        setEditMode(!ruleListView.isEditMode());
                                    }
                                })
                        );
                        return true;
                    }
                });
            } else {
                // Only non-custom lists get this button; for the custom list menuItem stays null
                // and setRightButton receives null.
                menuItem = new ActionButton(R.string.nb, DisplayUtils.dpToPx(11.5f), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ItemGroup menu = new ItemGroup(getHostActivity());
                        menu.setTitle(R.string.kp);
                        // The enabled state is read once when the menu opens; both the button
                        // label and the toggle use that value.
                        final boolean enabled = AdBlockManager.getInstance().isFilterEnabled(subscription.source);
                        menu.addItem(new ButtonItem(ResourceUtils.getString2(enabled ? R.string.ks : R.string.kt),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AdBlockManager.getInstance().setFilterEnabled(subscription.source, !enabled);
                                    AdBlockManager.getInstance().notifyConfigChanged();
                                    menu.dismiss();

                                    // Disabling the list closes this page, while enabling it keeps
                                    // the page open.
                                    if (enabled) {
                                        exitPage();
                                    }
                                }
                            }));
                        // The update entry is offered only when there is a sourceConfig and it is
                        // not a file source.
                        if (subscription.sourceConfig != null && !subscription.sourceConfig.isFileSource()) {
                            menu.addItem(new ButtonItem(ResourceUtils.getString2(R.string.kr), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // compute runs the update check in a task: result 0 reloads
                                    // the manager and returns true, while 1, 2 and any other value
                                    // only show a toast and return false.
                                    TaskScheduler.submit(new Task() {
                                        @Override
                                        public Object compute() {
                                            String url = subscription.source;
                                            ToastUtils.showShortResToast(R.string.kx);
                                            int result = AdBlockManager.getInstance().checkUpdate(url, subscription);
                                            if (result == 1) {
                                                ToastUtils.showShortResToast(R.string.kw);
                                            } else if (result == 2) {
                                                ToastUtils.showShortResToast(R.string.ku);
                                            } else if (result == 0) {
                                                AdBlockManager.getInstance().reload();
                                                ToastUtils.showShortResToast(R.string.kv);
                                                return true;
                                            } else {
                                                ToastUtils.showShortResToast(R.string.kw);
                                            }
                                            return false;
                                        }

                                        @Override
                                        public void onResult(Object result) {
                                            super.onResult(result);
                                            // On success the subscription is swapped for the
                                            // manager's current FilterList with the same source,
                                            // if one is found, before the rows are rebuilt.
                                            if (result != null && (boolean) result) {
                                                // 更新rules
                                                FilterList filterList = AdBlockManager.getInstance().findCustomFilter(subscription.source);
                                                if (filterList != null) {
                                                    subscription = filterList;
                                                }
                                                reloadRules();
                                            }
                                        }
                                    });

                                    menu.dismiss();
                                }
                            }));
                        }
                        menu.addItem(new ButtonItem(ResourceUtils.getString2(R.string.kq), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final ItemGroup infoMenu = new ItemGroup(getHostActivity());
                                infoMenu.setTitle(R.string.kq);

                                StringBuilder builder = new StringBuilder();
                                String url = subscription.source;
                                // The shown URL prefers the configured source's oriUrl when it is
                                // non-empty, otherwise subscription.source.
                                AdBlockConfig.AdBlockPlusSource source = AdBlockManager.getInstance().findSourceByUrl(url);
                                if (source != null && !TextUtils.isEmpty(source.oriUrl)) {
                                    url = source.oriUrl;
                                }
                                // The URL line is added only when source is non-empty. Every
                                // later field starts with CRLF, so the text reads
                                // "url\r\n\r\nTitle\t..." with a blank line after the URL.
                                if (!TextUtils.isEmpty(subscription.source)) {
                                    builder.append(url + "\r\n");
                                }
                                if (!TextUtils.isEmpty(subscription.title)) {
                                    builder.append("\r\n" + ResourceUtils.getString2(R.string.ky) + "\t" + subscription.title);
                                }
                                if (!TextUtils.isEmpty(subscription.version)) {
                                    builder.append("\r\n" + ResourceUtils.getString2(R.string.l0) + "\t" + subscription.version);
                                }
                                if (!TextUtils.isEmpty(subscription.expires)) {
                                    builder.append("\r\n" + ResourceUtils.getString2(R.string.kl) + "\t" + subscription.expires);
                                }
                                if (!TextUtils.isEmpty(subscription.lastModified)) {
                                    builder.append("\r\n" + ResourceUtils.getString2(R.string.kn) + "\t" + subscription.lastModified);
                                }
                                infoMenu.addItem(new TextItem(builder.toString()));

                                final File file = AdBlockManager.getInstance().resolveFilterFile(subscription.source, subscription.source, false, false);
                                if (file != null) {
                                    final String title = url;
                                    infoMenu.addItem(new ButtonItem(ResourceUtils.getString2(R.string.l1), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SingleWebFragment webFragment = new SingleWebFragment();
                                            webFragment.setTitle(title);
                                            webFragment.loadUrl("file://" + file.getAbsolutePath());
                                            pushPage(webFragment);
                                            infoMenu.dismiss();
                                        }
                                    }));
                                }
                                // The homepage button is added only when the list declares a
                                // homepage.
                                if (!TextUtils.isEmpty(subscription.homepage)) {
                                    infoMenu.addItem(new ButtonItem(ResourceUtils.getString2(R.string.km), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SingleWebFragment webFragment = new SingleWebFragment();
                                            webFragment.setTitleResId(R.string.km);
                                            webFragment.loadUrl(subscription.homepage);
                                            pushPage(webFragment);
                                            infoMenu.dismiss();
                                        }
                                    }));
                                }

                                infoMenu.show();

                                menu.dismiss();
                            }
                        }));
                        menu.show();
                    }
                });
            }
        }

        setRightButton(menuItem);
        return ruleListView;
    }

    /**
     * Entering edit mode hides the right button and shows the top action bar; leaving it restores
     * menuItem and hides the bar.
     */
    private void setEditMode(boolean editMode) {
        ActionButton item = null;
        if (editMode) {
            showEditMenu();
            ruleListView.setEditMode(true);
        } else {
            hideEditMenu();
            ruleListView.setEditMode(false);
            item = menuItem;
        }
        setRightButton(item);
    }

    private void hideEditMenu() {
        // Nothing is faded out if the edit menu was never built, because the bar was never shown.
        if (editMenuItems != null) {
            ViewUtils.fadeOutDuration(itemListView, R.anim.e);
        }
    }

    private void showEditMenu() {
        // The two actions are built once on first use and reused afterwards.
        if (editMenuItems == null) {
            editMenuItems = new ArrayList<ActionItem>();
            // 1: delete action
            editMenuItems.add(ActionItem.createForType(1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ListItem> list = ruleListView.getSelectedItems();
                    // With nothing selected it only shows a toast and stays in edit mode.
                    if (list.size() == 0) {
                        ToastUtils.showShortResToast(R.string.de);
                        return;
                    }

                    List<Rule> removeItems = new ArrayList<Rule>();
                    for (ListItem item : list) {
                        // Selected rows without a Rule are skipped.
                        if (item != null && item.extra != null && item.extra instanceof Rule) {
                            removeItems.add((Rule) item.extra);
                        }
                    }

                    AdBlockManager.getInstance().removeCustomRules(removeItems);
                    needsRefresh = true;

                    // Edit mode is left before the rows are rebuilt.
                    setEditMode(false);

                    reloadRules();
                }
            }));
            // 8: select-all action
            editMenuItems.add(ActionItem.createForType(8, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ruleListView.setSelectOrUnSelectAll(true);
                }
            }));
        }
        itemListView.setItems(editMenuItems);
        ViewUtils.show(itemListView);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // While in edit mode, Back leaves edit mode instead of going back; any other key, or Back
        // outside edit mode, goes to the parent.
        if (keyCode != KeyEvent.KEYCODE_BACK || !ruleListView.isEditMode()) {
            return super.handleKeyDown(keyCode, event);
        }
        setEditMode(!ruleListView.isEditMode());
        return true;
    }

    @Override
    public void onViewReady() {
        reloadRules();
    }

    private List<ListItem> buildRuleItems() {
        boolean inCustomMode = false;
        if (subscription != null && TextUtils.equals("filter://custom", subscription.source)) {
            inCustomMode = true;
        }
        // The manager's hit counts are copied once, so the whole build reads a single set of
        // counts.
        Map<String, Integer> allHitCounts = new HashMap<String, Integer>();
        allHitCounts.putAll(AdBlockManager.getInstance().hitCounts);

        Map<String, AdblockAttachInfo> attachInfo = AdBlockManager.getInstance().getAttachInfo();

        // A null subscription returns null, and onResult then leaves the current rows and title
        // unchanged.
        if (subscription == null) {
            return null;
        }
        List<ListItem> result = null;
        // The subscription object is locked while its rules are walked.
        synchronized (subscription) {
            if (subscription != null && subscription.getRules() != null) {
                result = new ArrayList<ListItem>();
                int themeColor = ThemeManager.getTheme().accentColor;

                for (final Rule rule : subscription.getRules()) {
                    // only rules of kind 1 and 2 are listed
                    if (rule.kind != 1 && rule.kind != 2) {
                        continue;
                    }
                    // With domainFilter "a.com", an element-hide rule with domains [a.com] is
                    // kept, while one with [a.com, b.com] or any other kind of rule has no single
                    // domain and is skipped.
                    if (domainFilter != null) {
                        String domain = null;
                        if (rule instanceof ElementHideRule) {
                            ElementHideRule elemRule = (ElementHideRule) rule;
                            if (elemRule.domains != null && elemRule.domains.length == 1) {
                                domain = elemRule.domains[0].domain;
                            }
                        }
                        if (TextUtils.isEmpty(domain)) {
                            if (!TextUtils.isEmpty(domainFilter)) {
                                continue;
                            }
                        } else if (!domainFilter.equals(domain)) {
                            continue;
                        }
                    }

                    // Attach info and hit counts are both looked up by the rule's normalizedText.
                    AdblockAttachInfo attachInfo1 = attachInfo.get(rule.normalizedText);

                    ListItem listItem = new ListItem();
                    if (rule.kind == 1) {
                        listItem.icon = new ImageStyle(R.string.mf, DisplayUtils.dpToPx(2.0f));
                    } else if (rule.kind == 2) {
                        listItem.icon = new ImageStyle(R.string.n_, DisplayUtils.dpToPx(2.0f));
                    }
                    // An icon has always been set here, because only kinds 1 and 2 get past the
                    // filter above.
                    listItem.icon.colorFilter = themeColor;
                    TextViewStyle titleStyle = new TextViewStyle(rule.rawText);
                    titleStyle.textSize = 13;
                    titleStyle.maxLines = 3;
                    titleStyle.paintFlags = 32;
                    listItem.title = titleStyle;
                    Integer hitCount = allHitCounts.get(rule.normalizedText);
                    listItem.extra = rule;
                    // For subscribed lists the info line appears only when the hit count is above
                    // 0; itemId, the sort key, takes the hit count and is then replaced by
                    // updateTime when that is positive.
                    if (!inCustomMode) {
                        String typeLabel = "[" + AdBlockManager.typeLabel(rule) + "]";
                        if (hitCount != null && hitCount > 0) {
                            listItem.itemId = hitCount;
                            listItem.info = new TextViewStyle(typeLabel + "\t" + ResourceUtils.getString2(R.string.lf) + ":" + hitCount);
                        }
                        if (attachInfo1 != null && attachInfo1.updateTime > 0) {
                            listItem.itemId = attachInfo1.updateTime;
                        }
                    } else {
                        // Custom rules show up to three CRLF-joined lines: add time, hit count
                        // (even 0) and page title; with an add time and 5 hits but no title there
                        // are two lines, so maxLines is 2.
                        StringBuilder info = new StringBuilder();
                        int line = 0;
                        if (attachInfo1 != null && attachInfo1.addtime > 0) {
                            listItem.itemId = attachInfo1.addtime;
                            info.append("[" + ResourceUtils.getString2(R.string.j9) + "] " + DateUtils.formatSmartTime(attachInfo1.addtime));
                            line++;
                        }
                        if (hitCount != null) {
                            if (line > 0) {
                                info.append("\r\n");
                            }
                            info.append("[" + ResourceUtils.getString2(R.string.lf) + "] " + hitCount);
                            line++;
                        }
                        if (attachInfo1 != null && !TextUtils.isEmpty(attachInfo1.pageTitle)) {
                            if (line > 0) {
                                info.append("\r\n");
                            }
                            info.append("[" + ResourceUtils.getString2(R.string.s9) + "] " + attachInfo1.pageTitle);
                            line++;
                        }
                        listItem.info = new TextViewStyle(info.toString());
                        listItem.info.maxLines = line;
                    }
                    // A custom rule with no add time, count or title would get an empty info line,
                    // so it is dropped.
                    if (listItem.info != null && TextUtils.isEmpty(listItem.info.text)) {
                        listItem.info = null;
                    }

                    // The checkbox shows "not forbidden"; unchecking it calls setForbidden(rule,
                    // true).
                    boolean forbidden = attachInfo1 != null ? attachInfo1.forbidden : false;
                    ExtraItemModel itemData = new ExtraItemModel();
                    itemData.badge = new CheckBoxState(!forbidden, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            AdBlockManager.getInstance().setForbidden(rule, !isChecked);
                        }
                    });

                    listItem.data = itemData;

                    result.add(listItem);
                }
                // Sorts by itemId in descending order, so 12 comes before 3; Collections.sort is
                // stable, so rows with equal ids keep their rule order.
                Collections.sort(result, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        ListItem item1 = (ListItem) o1;
                        ListItem item2 = (ListItem) o2;
                        if (item1.itemId > item2.itemId) {
                            return -1;
                        } else if (item1.itemId < item2.itemId) {
                            return 1;
                        }
                        return 0;
                    }
                });
            }
            return result;
        }
    }

    @Override
    protected boolean shouldBlockBack() {
        // In edit mode Back only leaves edit mode and is blocked.
        if (ruleListView.isEditMode()) {
            setEditMode(false);
            return true;
        }
        return super.shouldBlockBack();
    }

    public void reloadRules() {
        setActionBarShown(true, 100L);
        // The rows are built in compute and applied to the adapter in onResult.
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                return buildRuleItems();
            }

            @Override
            public void onResult(Object result) {
                // A null result keeps the current rows and title, but the shadow is shown either
                // way.
                if (result != null) {
                    List<ListItem> list = ((List<ListItem>) result);
                    ruleListView.getAdapter().setItemList(list);
                    setTitle(ResourceUtils.getString2(R.string.kk) + "(" + list.size() + ")");
                }
                setShadowShown(true);
            }
        });
    }

    @Override
    protected View createTopView() {
        // The top view is the edit-mode action bar, hidden until setEditMode(true).
        itemListView = new ActionBarView(getHostActivity());
        ViewUtils.hide(itemListView);
        return itemListView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reload runs once in the background and the flag is cleared so it is not repeated.
        if (needsRefresh) {
            TaskScheduler.submit(new Task() {
                @Override
                public Object compute() {
                    AdBlockManager.getInstance().reload();
                    return null;
                }
            });
            needsRefresh = false;
        }
    }
}
