/*
 * Shows the browsing history as a list grouped under date separators. The user can open entries,
 * delete them, mark them as bookmarks, share them or copy their url, either one at a time from a
 * long-press popup or many at once in edit mode. Loading and every change run through
 * TaskScheduler: compute rebuilds the whole list from HistoryManager in the background, and
 * onResult hands it to the list adapter. Edit mode links three pieces: the list's checkable state,
 * the action bar in the top view, and the right button, which is the clear button only outside
 * edit mode.
 */
package com.z28j.feel.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.z28j.db.dao.History;
import com.garralia.feel.R;
import com.garralia.feel.UrlOpener;
import com.z28j.feel.catalog.BookLinks;
import com.z28j.feel.mark.BookmarkManager;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.listview.ListItem;
import com.z28j.mango.listview.CheckableListView.SelectionListener;
import com.z28j.mango.listview.custom.CustomViewListView;
import com.z28j.mango.frame.ActionButton;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.share.ShareHelper;
import com.z28j.mango.menu.ActionBarView;
import com.z28j.mango.menu.ActionItem;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.ImageStyle;
import com.z28j.mango.view.TextViewStyle;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.popup.ActionPopup;
import com.z28j.mango.view.popup.TextItem;
import com.z28j.video.VideoLinks;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends PageFragment {

    private CustomViewListView listView;
    private ActionButton clearButton;
    private ActionBarView actionBar;
    /**
     * Built by showActionBar on the first entry into edit mode and reused after that; it stays
     * null until then, and hideActionBar checks for that before fading.
     */
    private List<ActionItem> actionItems;

    /**
     * Raw screen coordinates of the latest touch on the list, written by the touch listener and
     * used to place the popup on a long press.
     */
    private int lastTouchX = 0;
    private int lastTouchY = 0;
    /**
     * First visible position seen by the last onScroll call; it starts at -1 so the first callback
     * always sets the title, even at position 0.
     */
    private int lastScrollPosition = -1;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new CustomViewListView(getHostActivity());
        setTitleResId(R.string.l8);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only records the point; returning false leaves the event to the list, so clicks,
                // long clicks and scrolling still work.
                lastTouchX = (int) motionEvent.getRawX();
                lastTouchY = (int) motionEvent.getRawY();
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The title is updated only when the first visible position changes, not on every
                // scroll callback.
                if (lastScrollPosition != firstVisibleItem) {
                    LogUtils.debug(tag, "onScroll " + firstVisibleItem);
                    // Position 0 restores the page title. Further down, the title follows the
                    // model at the top: an entry gives its formatted date and a separator gives
                    // its stored date string. Example: when row 4, an entry under a separator, is
                    // at the top, the title becomes that entry's date.
                    if (firstVisibleItem > 0) {
                        ListItem listItem = (ListItem) listView.getAdapter().getModelAt(firstVisibleItem);
                        if (listItem != null && listItem.extra != null) {
                            // show the date of the first visible entry as the title
                            if (listItem.extra instanceof HistoryItem) {
                                setTitle("" + ((HistoryItem) listItem.extra).getFormattedTime());
                            } else if (listItem.extra instanceof String) {
                                setTitle("" + listItem.extra);
                            }
                        }
                    } else {
                        setTitleResId(R.string.l8);
                    }
                }
                lastScrollPosition = firstVisibleItem;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                LogUtils.debug(tag, "onItemLongClick " + position);
                // In edit mode a long press is consumed and does nothing, so no popup opens over
                // the checkable rows.
                if (listView.isEditMode()) {
                    return true;
                }
                ListItem listItem = (ListItem) listView.getAdapter().getModelAt(position);
                if (listItem != null && listItem.extra != null) {
                    // Separators hold a String in extra, so they get no popup and the long press
                    // is not consumed.
                    if (!(listItem.extra instanceof HistoryItem)) {
                        return false;
                    }
                    final HistoryItem item = (HistoryItem) listItem.extra;
                    final History history = item.getHistory();
                    if (history == null) {
                        return false;
                    }
                    // Each popup entry acts on this one row: delete it, mark it, share it, copy
                    // its url, or toggle edit mode. Delete and mark wrap the row in a one-element
                    // list so they reuse the batch methods.
                    ActionPopup.show3(getHostActivity(), lastTouchX, lastTouchY,
                            new TextItem(ResourceUtils.getString2(R.string.au), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    List<History> histories = new ArrayList<History>();
                                    histories.add(history);
                                    deleteItems(histories);
                                }
                            }),
                            new TextItem(ResourceUtils.getString2(R.string.os), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    List<History> histories = new ArrayList<History>();
                                    histories.add(history);
                                    markItems(histories);
                                }
                            }),
                            new TextItem(ResourceUtils.getString2(R.string.ff), new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    List<HistoryItem> list = new ArrayList<HistoryItem>();
                                    list.add(item);
                                    shareItems(list);
                                }
                            }),
                            new TextItem(ResourceUtils.getString2(R.string.j7), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ClipboardUtils.copyTextWithToast(item.getUrl());
                                }
                            }),
                            new TextItem(ResourceUtils.getString2(R.string.d0), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // On entering edit mode the pressed row is checked first, so
                                    // the selection starts with it.
                                    if (!listView.isEditMode()) {
                                        listView.setItemChecked(position, true);
                                    }
                                    setEditMode(!listView.isEditMode());
                                }
                            }));
                }
                // Returning true here, including for a null model, consumes the long press so no
                // click follows it.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsUtils.newEvent("ClickHistoryItem").send();
                ListItem listItem = (ListItem) listView.getAdapter().getModelAt(position);
                if (listItem != null && listItem.extra != null) {
                    if (listItem.extra instanceof HistoryItem) {
                        HistoryItem item = (HistoryItem) listItem.extra;
                        // Only a result of 2 from openUrl pops this page from the host; any other
                        // result leaves the list on screen.
                        int result = UrlOpener.openUrl(getHostActivity(), item.getUrl(), false);
                        FrameActivity frameActivity = getHostActivity2();
                        if (frameActivity != null && result == 2) {
                            frameActivity.popPage(true);
                        }
                    }
                }
            }
        });
        listView.setListener(new SelectionListener() {
            @Override
            public void onSelectionChanged(List<ListItem> list) {
                if (actionBar != null) {
                    // Keeps the action bar's count equal to the number of checked rows.
                    actionBar.setItemCount(list.size());
                }
            }
        });
        listView.setupCustomViewAdapter();
        clearButton = new ActionButton(R.string.np, DisplayUtils.dpToPx(11.0f), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final MessageDialog dialog = new MessageDialog(getHostActivity());
                dialog.setTitle(R.string.iq);
                dialog.setContent(ResourceUtils.getString2(R.string.u6));
                dialog.setLeftButton(ResourceUtils.getString2(R.string.in), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightButton(ResourceUtils.getString2(R.string.q6), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes, in the background, every row whose private flag is false, then
                        // rebuilds the list. The dialog closes at once and does not wait for the
                        // task.
                        TaskScheduler.submit(new Task() {
                            @Override
                            public Object compute() {
                                HistoryManager.getInstance().deletePrivateHistory(false);
                                return null;
                            }

                            @Override
                            public void onResult(Object result) {
                                reloadItems();
                            }
                        });
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // setRightButton gets the clear button outside edit mode and null inside it; setEditMode keeps to
        // the same rule.
        setRightButton(clearButton);
        return listView;
    }

    @Override
    protected View createTopView() {
        // Created hidden; showActionBar makes it visible only while edit mode is on.
        actionBar = new ActionBarView(getHostActivity());
        ViewUtils.hide(actionBar);
        return actionBar;
    }

    @Override
    protected boolean shouldBlockBack() {
        // While editing, back leaves edit mode instead of closing the page. handleKeyDown applies
        // the same rule to the back key.
        if (listView.isEditMode()) {
            setEditMode(false);
            return true;
        }
        return super.shouldBlockBack();
    }

    @Override
    protected String getDefaultTitle() {
        return "HistoryFragment";
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listView.isEditMode()) {
                setEditMode(false);
                return true;
            }
        }
        return super.handleKeyDown(keyCode, event);
    }

    @Override
    public void onPageReturn() {
        super.onPageReturn();
        // Rebuilds the list each time the page returns to the front, so changes made on other
        // pages show up.
        reloadItems();
    }

    @Override
    public void onViewReady() {
        // First load. It needs the list view and adapter that createContentView set up.
        reloadItems();
    }

    private void deleteItems(final List<History> items) {
        // Deletes in the background and returns the rebuilt list from the same compute, so
        // onResult can replace the adapter's items without a second query.
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                HistoryManager.getInstance().deleteHistory(items);
                return titleOrDefault();
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    listView.getAdapter().setItemList((List)result);
                }
            }
        });
    }

    private void shareItems(final List<HistoryItem> items) {
        // Builds the share text. Each non-empty title is followed by CRLF; with several items,
        // each non-empty url is followed by two spaces and two CRLFs. Example: titles A and B with
        // urls u and v give "A\r\nu  \r\n\r\nB\r\nv  \r\n\r\n". A single item A gives "A\r\n",
        // with u passed as the link.
        StringBuilder builder = new StringBuilder();
        for (HistoryItem item : items) {
            if (!TextUtils.isEmpty(item.getTitle())) {
                builder.append(item.getTitle() + "\r\n");
            }
            // a single item passes its url separately
            if (!TextUtils.isEmpty(item.getUrl()) && items.size() > 1) {
                builder.append(item.getUrl() + "  \r\n\r\n");
            }
        }
        if (items.size() == 1) {
            HistoryItem item = items.get(0);
            ShareHelper.showTextShareDialog(builder.toString(), item.getUrl());
        } else {
            ShareHelper.showShareDialog(builder.toString());
        }
    }

    private void markItems(final List<History> items) {
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                // Each row gets its mark flag set, a bookmark created from it, and is written
                // back. updateHistory skips the write while the no-footprint setting is on, but
                // the bookmark is still added.
                for (History item : items) {
                    item.setIsmark(true);
                    BookmarkManager.getInstance().addFromHistory(item);
                    HistoryManager.getInstance().updateHistory(item);
                }
                return titleOrDefault();
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    listView.getAdapter().setItemList((List)result);
                    // The toast appears only after the reloaded list has arrived.
                    ToastUtils.showShortResToast(R.string.v1);
                }
            }
        });
    }

    /**
     * Rebuilds the whole adapter model. Entries arrive newest first, and a separator row is
     * inserted whenever an entry's formatted date differs from the previous one. Example: dates
     * Today, Today, Yesterday give [Today separator, entry, entry, Yesterday separator, entry].
     * getAllHistory always returns a list, so the null branch is not reached, and an empty history
     * gives an empty list.
     */
    private List titleOrDefault() {
        List<HistoryItem> items = HistoryManager.getInstance().getAllHistory();
        String lastTime = null;
        if (items != null) {
            List<ListItem> list = new ArrayList<>();
            int iconColor = ThemeManager.getTheme().iconColor;
            for (HistoryItem item : items) {
                String s = item.getFormattedTime();
                // insert a date separator whenever the date changes
                if (lastTime == null || !StringUtils.isEqual(lastTime, s)) {
                    ListItem sepListItem = createItem(s);
                    list.add(sepListItem);
                    lastTime = s;
                }
                ListItem listItem = new ListItem();
                int type = item.getType();
                // The icon comes from the first test that matches, in this order: category-only
                // book url, book url, video url, type 3, then a default. Type 3 is what
                // HistoryManager stores for urls that carry a search query. A url matching several
                // tests gets the earliest icon.
                if (BookLinks.isCategoryOnlyUrl(item.getUrl())) {
                    listItem.icon = new ImageStyle(R.string.lr, DisplayUtils.dpToPx(2.0f));
                } else if (BookLinks.isBookUrl(item.getUrl())) {
                    listItem.icon = new ImageStyle(R.string.ls, DisplayUtils.dpToPx(2.0f));
                } else if (VideoLinks.isVideoUrl(item.getUrl())) {
                    listItem.icon = new ImageStyle(R.string.mz, DisplayUtils.dpToPx(2.5f));
                } else if (type == 3) {
                    listItem.icon = new ImageStyle(R.string.na, DisplayUtils.dpToPx(2.0f));
                } else {
                    listItem.icon = new ImageStyle(R.string.m2, DisplayUtils.dpToPx(2.0f));
                }
                // Every icon takes the theme's icon color, which is read once before the loop.
                listItem.icon.colorFilter = iconColor;
                String title = item.getTitle();
                // Entries without a title show their url instead.
                if (StringUtils.isEmpty(title)) {
                    title = item.getUrl();
                }
                listItem.title = new TextViewStyle(title);
                // Click, long click, scroll and the batch actions all read this HistoryItem back
                // from extra; separators store their date string there instead.
                listItem.extra = item;
                list.add(listItem);
            }
            return list;
        }
        return null;
    }

    /**
     * Builds a separator row that cannot be selected. Its extra is the date string, which the
     * scroll listener shows as the title. Its background is the custom theme's panel color when a
     * custom theme is active, and a fixed color resource otherwise.
     */
    private ListItem createItem(String time) {
        ListItem sepListItem = new ListItem();
        sepListItem.info = new TextViewStyle("" + time);
        sepListItem.info.textColor = ThemeManager.getTheme().textColor;
        sepListItem.info.gravity = Gravity.CENTER;
        sepListItem.extra = time;
        sepListItem.backgroundResId = ThemeManager.isCustomThemeActive() ? ThemeManager.getTheme().panelColor : R.color.w;
        sepListItem.selectable = false;
        return sepListItem;
    }

    public void reloadItems() {
        // Shows the page action bar, then loads the list in the background. The shadow is turned
        // on once onResult runs, even when the result is null.
        setActionBarShown(true, 100L);
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                return titleOrDefault();
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    listView.getAdapter().setItemList((List)result);
                }
                setShadowShown(true);
            }
        });
    }

    private void hideActionBar() {
        if (actionItems != null) {
            // Fades only when the items exist, which means showActionBar has run at least once.
            ViewUtils.fadeOutDuration(actionBar, R.anim.e);
        }
    }

    private void setEditMode(boolean value) {
        // This local shadows the field: it is null while editing and the field's button otherwise,
        // then goes to setRightButton.
        ActionButton clearButton = null;
        // Entering shows the action bar before the list becomes checkable; leaving hides the bar
        // and brings back the clear button.
        if (value) {
            showActionBar();
            listView.setEditMode(true);
        } else {
            hideActionBar();
            listView.setEditMode(false);
            clearButton = this.clearButton;
        }
        setRightButton(clearButton);
    }

    private void showActionBar() {
        // The items are created only on the first entry into edit mode; later calls pass the same
        // list to the action bar again.
        if (actionItems == null) {
            actionItems = new ArrayList<>();
            actionItems.add(ActionItem.createForType(1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each batch action only shows a toast when no row is checked. Otherwise it
                    // reads the selection, leaves edit mode, and then acts on the rows it read.
                    List<ListItem> items = listView.getSelectedItems();
                    if (items.size() == 0) {
                        ToastUtils.showShortResToast(R.string.de);
                        return;
                    }
                    setEditMode(false);
                    List<History> list = new ArrayList<>();
                    for (ListItem item : items) {
                        // Rows without a History are skipped, so the list passed on can be shorter
                        // than the selection.
                        if (item.extra != null) {
                            HistoryItem historyItem = (HistoryItem) item.extra;
                            History history = historyItem.getHistory();
                            if (history != null) {
                                list.add(history);
                            }
                        }
                    }
                    deleteItems(list);
                }
            }));
            ActionItem markItem = new ActionItem(new ImageStyle(R.string.ni, DisplayUtils.dpToPx(2.0f)), ResourceUtils.getString2(R.string.os), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<ListItem> items = listView.getSelectedItems();
                    if (items.size() == 0) {
                        ToastUtils.showShortResToast(R.string.de);
                        return;
                    }
                    setEditMode(false);
                    List<History> list = new ArrayList<>();
                    for (ListItem item : items) {
                        if (item.extra != null) {
                            HistoryItem historyItem = (HistoryItem) item.extra;
                            History history = historyItem.getHistory();
                            if (history != null) {
                                list.add(history);
                            }
                        }
                    }
                    markItems(list);
                }
            }).setBadgeCount(5);
            actionItems.add(markItem);
            ActionItem shareItem = ActionItem.createForType(3, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<ListItem> items = listView.getSelectedItems();
                    if (items.size() == 0) {
                        ToastUtils.showShortResToast(R.string.de);
                        return;
                    }
                    setEditMode(false);
                    List<HistoryItem> list = new ArrayList<>();
                    for (ListItem item : items) {
                        // Sharing passes the HistoryItems themselves, one for each selected row.
                        list.add((HistoryItem) item.extra);
                    }
                    shareItems(list);
                }
            });
            actionItems.add(shareItem);
        }
        // The items are handed to the bar on every entry, just before it is shown.
        actionBar.setItems(actionItems);
        ViewUtils.show(actionBar);
    }
}
