/*
 * A RelativeLayout that stacks a pull-to-refresh image list with a small info bar in the
 * bottom-right corner. As in the grid page view, data arrives through setData, appendData and
 * onPageDataAppended, and refresh or load-more requests leave through ImageListListener. On each
 * scroll it preloads images up to five rows ahead in the scroll direction and raises near-end and
 * end callbacks while moving down. It also shows the info text of the first visible row. The
 * volume keys scroll the list by 400 dp when key events reach this view.
 */
package com.z28j.magsite.widget.imagelist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.z28j.magsite.AppResources;
import com.z28j.magsite.pagedocker.model.ImageListPageCellModel;
import com.z28j.magsite.pagedocker.model.ImageListPageData;
import com.z28j.mango.config.ColorPalette;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.view.pulltorefresh.library.PullToRefreshBase;
import com.z28j.mango.view.pulltorefresh.library.PullToRefreshListView;
import com.z28j.mango.view.pulltorefresh.library.RefreshLoadingLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageListView extends RelativeLayout {
    public interface ImageListListener {
        void onRefresh();

        void onLoadMore();

        void onScrollEnd();

        void onNearScrollEnd();
    }

    /**
     * Log tag built from the runtime class name, used for the volume key messages.
     */
    private final String tag = getClass().getSimpleName();

    private ImageListAdapter adapter;

    /**
     * First visible index at the previous scroll event; it drives scroll direction, preloading and
     * info bar updates.
     */
    private int lastFirstVisibleItem = 0;

    private PullToRefreshListView pullToRefreshView;

    private ImageListListener listener;

    private boolean pullFromStartEnabled = true;

    private boolean pullFromEndEnabled = false;

    /**
     * Overlay that shows the current first row's info; it stays hidden until a row with info comes
     * first.
     */
    private TextView infoBar;

    public ImageListView(Context context) {
        super(context);

        pullToRefreshView = new PullToRefreshListView(context);
        pullToRefreshView.setPullToRefreshOverScrollEnabled(false);

        updateMode();
        styleLoadingLayout();

        // -1 is MATCH_PARENT, so the list fills the layout; the info bar is added after it and so
        // draws on top.
        addView(pullToRefreshView, -1, -1);

        infoBar = new TextView(context);
        infoBar.setBackgroundResource(AppResources.Drawable2.bg_info_bar);
        infoBar.setVisibility(View.GONE);
        infoBar.setTextColor(Color.WHITE);
        infoBar.setPadding(
                DisplayUtils.dpToPx(10),
                DisplayUtils.dpToPx(2),
                DisplayUtils.dpToPx(10),
                DisplayUtils.dpToPx(2));
        infoBar.setTextSize(12);
        infoBar.setGravity(CENTER_IN_PARENT);
        LayoutParams infoBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The bottom and right rules pin the bar to the lower right corner, sized to its text.
        infoBarParams.addRule(ALIGN_PARENT_BOTTOM);
        infoBarParams.addRule(ALIGN_PARENT_RIGHT);
        addView(infoBar, infoBarParams);

        final ListView list = (ListView) pullToRefreshView.getRefreshableView();
        adapter = new ImageListAdapter();
        list.setDividerHeight(0);
        list.setDivider(new ColorDrawable(ColorPalette.colorShadow));
        list.setSelector(AppResources.Color2.transparent);
        list.setAdapter(adapter);
        list.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            }
        });

        pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                if (lastFirstVisibleItem < firstVisibleItem) { // 向下滚
                    // Downward preload covers at most five positions, starting at the first
                    // visible one and staying inside the list. With first 10 and total 12 it
                    // requests 10 and 11.
                    for (int i = firstVisibleItem; i < totalItemCount; ++i) {
                        if (i >= firstVisibleItem + 5) { // 最多预加载5项
                            break;
                        }

                        adapter.preloadImage(i);
                    }

                    // Same near-end rule as the grid. With 5 visible of 40, onNearScrollEnd fires
                    // when first is 30 (10 + 30 = 40); under two screens of items it fires only
                    // when the last item shows.
                    int nearEnd = visibleItemCount * 2;
                    if (nearEnd > totalItemCount) {
                        if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                            if (null != listener) {
                                listener.onNearScrollEnd();
                            }
                        }
                    } else {
                        if ((nearEnd + firstVisibleItem) == totalItemCount) {
                            if (null != listener) {
                                listener.onNearScrollEnd();
                            }
                        }
                    }

                    if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                        if (null != listener) {
                            listener.onScrollEnd();
                        }
                    }
                } else if (lastFirstVisibleItem > firstVisibleItem) { // 向上滚
                    // Upward preload starts one screen above the first visible row and walks back
                    // at most five positions, stopping at 0. First 20 with 4 visible requests 16,
                    // 15, 14, 13 and 12; a negative start skips the loop.
                    int firstIndex = firstVisibleItem - visibleItemCount;
                    for (int i = firstIndex; i >= 0; --i) {
                        if (i <= firstIndex - 5) { // 最多预加载5项
                            break;
                        }

                        adapter.preloadImage(i);
                    }
                }

                // The info bar changes only when the first visible index moves. It hides when that
                // row has no model or no info text.
                if (lastFirstVisibleItem != firstVisibleItem) {
                    ImageListPageCellModel model = (ImageListPageCellModel) adapter.getModelAt(firstVisibleItem);
                    if (null != model && !TextUtils.isEmpty(model.info)) {
                        infoBar.setVisibility(View.VISIBLE);
                        infoBar.setText(model.info);
                    } else {
                        infoBar.setVisibility(View.GONE);
                    }
                }

                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (null != listener) {
                    listener.onLoadMore();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (null != listener) {
                    // As in the grid, the list is cleared only when a listener exists to reload
                    // it.
                    adapter.clear();
                    listener.onRefresh();
                }
            }
        });

    }

    public void appendData(ImageListPageData data) {
        if (null == data || null == data.mData) {
            return;
        }

        adapter.appendItems(Arrays.asList(data.mData));
        // Appended items go after the current ones, and the refresh indicator stops.
        pullToRefreshView.onRefreshComplete();
    }

    private void styleLoadingLayout() {
        Drawable drawable = ResourceUtils.getDrawable(AppResources.Drawable2.refresh_icon);
        if (null != drawable) {
            // Both loading layouts share this tinted icon, its 24 dp size and the accent text
            // color.
            RefreshLoadingLayout loadingLayout = pullToRefreshView.getLoadingLayoutProxy(true, true);

            drawable.setColorFilter(ThemeManager.getTheme().accentColor, PorterDuff.Mode.SRC_ATOP);
            loadingLayout.setLoadingDrawable(drawable);

            final int padding = DisplayUtils.dpToPx(24);

            loadingLayout.setLoadingDrawableSize(padding, padding);

            loadingLayout.setTextColor(ColorStateList.valueOf(ThemeManager.getTheme().accentColor));
        }
    }

    /**
     * Puts the items before the existing ones. Null data or a null item array is ignored.
     */
    public void onPageDataAppended(ImageListPageData data) {
        if (null == data || null == data.mData) {
            return;
        }

        // Current [A, B] with new [X] become [X, A, B], which replaces the whole list.
        List<ImageListPageCellModel> items = new ArrayList<ImageListPageCellModel>(Arrays.asList(data.mData));
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getModelAt(i));
        }
        adapter.setItemList(items);
        pullToRefreshView.onRefreshComplete();
    }

    private void updateMode() {
        PullToRefreshBase.Mode mode;
        // The flags map to BOTH, PULL_FROM_START, PULL_FROM_END or DISABLED.
        if (pullFromStartEnabled && pullFromEndEnabled) {
            mode = PullToRefreshBase.Mode.BOTH;
        } else if (pullFromStartEnabled && !pullFromEndEnabled) {
            mode = PullToRefreshBase.Mode.PULL_FROM_START;
        } else if (!pullFromStartEnabled && pullFromEndEnabled) {
            mode = PullToRefreshBase.Mode.PULL_FROM_END;
        } else {
            mode = PullToRefreshBase.Mode.DISABLED;
        }

        pullToRefreshView.setMode(mode);
    }

    public void setStartLabels(boolean enable, String pull, String release, String refreshing) {
        pullFromStartEnabled = enable;
        updateMode();

        // The start-only proxy receives the labels; styling is then redone for both ends.
        pullToRefreshView.getLoadingLayoutProxy(true, false).setPullLabel(pull);
        pullToRefreshView.getLoadingLayoutProxy(true, false).setReleaseLabel(release);
        pullToRefreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel(refreshing);

        styleLoadingLayout();
    }

    public void setEndLabels(boolean enable, String pull, String release, String refreshing) {
        pullFromEndEnabled = enable;
        updateMode();

        // End-only proxy; enabling it lets pulling up reach onLoadMore.
        pullToRefreshView.getLoadingLayoutProxy(false, true).setPullLabel(pull);
        pullToRefreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(release);
        pullToRefreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(refreshing);

        styleLoadingLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final ListView listView = (ListView) pullToRefreshView.getRefreshableView();

        boolean ret = true;
        // Only the volume keys are consumed and return true; any other key returns false and is
        // left to other handlers.
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            LogUtils.info(this.tag, "KEYCODE_VOLUME_UP");
            // The scroll is posted to the list's message queue and runs later on the UI thread,
            // moving 400 dp up over 1000 ms; the down key mirrors it with a positive distance.
            listView.post(new Runnable() {

                @Override
                public void run() {
                    listView.smoothScrollBy(-DisplayUtils.dpToPx(400), 1000);
                }
            });
            break;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
            LogUtils.info(this.tag, "KEYCODE_VOLUME_DOWN");
            listView.post(new Runnable() {

                @Override
                public void run() {
                    listView.smoothScrollBy(DisplayUtils.dpToPx(400), 1000);
                }
            });
            break;

        default:
            ret = false;
            break;
        }

        return ret;
    }

    public void setListener(ImageListListener listener) {
        this.listener = listener;
    }

    public void setData(ImageListPageData data) {
        // Null data empties the list; otherwise the array replaces the rows. The refresh indicator
        // is stopped either way.
        if (null == data) {
            adapter.clear();
        } else {
            adapter.setItemsArray(data.mData);
        }

        pullToRefreshView.onRefreshComplete();
    }
}
