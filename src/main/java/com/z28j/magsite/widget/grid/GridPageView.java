/*
 * A pull-to-refresh, three-column grid of GridPageCellModel cells whose data comes from the caller
 * and whose events go back through GridPageListener. Pulling down clears the adapter and asks for
 * a refresh, pulling up (when enabled) asks for more, and scrolling down reports when the end is
 * near or reached. The caller answers with setData, appendData or onPageDataAppended, which stop
 * the refresh indicator when they take data. Tapping a cell hands its targetUrl to AppLinkRouter.
 * The two pull flags decide the refresh mode and change only through setStartLabels and
 * setEndLabels.
 */
package com.z28j.magsite.widget.grid;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.z28j.magsite.AppResources;
import com.z28j.magsite.cache.AppLinkRouter;
import com.z28j.magsite.pagedocker.model.GridPageCellModel;
import com.z28j.magsite.pagedocker.model.GridPageData;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.view.pulltorefresh.library.PullToRefreshBase;
import com.z28j.mango.view.pulltorefresh.library.PullToRefreshGridView;
import com.z28j.mango.view.pulltorefresh.library.RefreshLoadingLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridPageView extends PullToRefreshGridView {
    public interface GridPageListener {
        void onRefresh();

        void onLoadMore();

        void onScrollEnd();

        void onNearScrollEnd();
    }

    private GridCellAdapter adapter;

    /**
     * Index of the first visible item at the last scroll event; comparing it with the new one
     * tells the scroll direction.
     */
    private int lastFirstVisibleItem = 0;

    private GridPageListener listener;

    /**
     * Pull from the top starts enabled and pull from the bottom disabled, so a new view allows
     * refresh only.
     */
    private boolean pullFromStartEnabled = true;

    private boolean pullFromEndEnabled = false;

    public GridPageView(Context context) {
        super(context);

        setPullToRefreshOverScrollEnabled(false);

        // Mode and loading style are applied at construction, so PULL_FROM_START is active before
        // any label is set.
        updateMode();
        styleLoadingLayout();

        final GridView grid = (GridView) getRefreshableView();
        grid.setNumColumns(3);
        adapter = new GridCellAdapter();
        grid.setSelector(AppResources.Color2.transparent);
        grid.setAdapter(adapter);
        grid.setHorizontalSpacing(DisplayUtils.dpToPx(5));
        grid.setVerticalSpacing(DisplayUtils.dpToPx(5));
        grid.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5),
                DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
        grid.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A null model ignores the tap.
                GridPageCellModel cellModel = (GridPageCellModel) adapter.getItem(position);

                if (null != cellModel) {
                    AppLinkRouter.getInstance().handleUrl(cellModel.targetUrl);
                }
            }
        });

        setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Only downward scrolling, where the first visible index grew, raises the end
                // callbacks. An equal or smaller index just updates the stored value.
                if (lastFirstVisibleItem < firstVisibleItem) { // 向下滚
                    // Near-end means two screens of items before the end. With 6 visible of 30,
                    // onNearScrollEnd fires when first is 18, since 12 + 18 = 30. With 6 visible
                    // of 10 the list is under two screens, so it fires only once the last item
                    // shows, at first 4. The tests are equalities, so each fires only on the event
                    // whose index hits that value.
                    if (visibleItemCount * 2 > totalItemCount) {
                        if (visibleItemCount + firstVisibleItem == totalItemCount) {
                            if (null != listener) {
                                listener.onNearScrollEnd();
                            }
                        }
                    } else {
                        if ((visibleItemCount * 2 + firstVisibleItem) == totalItemCount) {
                            if (null != listener) {
                                listener.onNearScrollEnd();
                            }
                        }
                    }

                    // onScrollEnd fires when the last item is visible; in the short-list case it
                    // fires together with onNearScrollEnd.
                    if (visibleItemCount + firstVisibleItem == totalItemCount) {
                        if (null != listener) {
                            listener.onScrollEnd();
                        }
                    }
                } else if (lastFirstVisibleItem > firstVisibleItem) {
                }

                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (null != listener) {
                    listener.onLoadMore();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (null != listener) {
                    // The adapter is emptied only when a listener exists to refill it; with none,
                    // the grid keeps its items.
                    adapter.clear();
                    listener.onRefresh();
                }
            }
        });
    }

    public void appendData(GridPageData data) {
        if (null == data || null == data.mData) {
            return;
        }

        // New items go after the existing ones, unlike onPageDataAppended.
        adapter.appendItems(Arrays.asList(data.mData));
        onRefreshComplete();
    }

    private void styleLoadingLayout() {
        Drawable drawable = ResourceUtils.getDrawable(AppResources.Drawable2.refresh_icon);
        if (null != drawable) {
            // The proxy covers both ends, so the start and end loading layouts get the same
            // accent-tinted icon, 24 dp size and text color. Nothing is styled if the drawable
            // cannot be loaded.
            RefreshLoadingLayout loadingLayout = getLoadingLayoutProxy(true, true);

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
    public void onPageDataAppended(GridPageData data) {
        if (null == data || null == data.mData) {
            return;
        }

        // Existing [A, B] with new [X, Y] gives [X, Y, A, B], which replaces the adapter's whole
        // item list.
        List<GridPageCellModel> items = new ArrayList<GridPageCellModel>(Arrays.asList(data.mData));
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getModelAt(i));
        }
        adapter.setItemList(items);
        onRefreshComplete();
    }

    private void updateMode() {
        PullToRefreshBase.Mode mode;
        // Both flags give BOTH, only start gives PULL_FROM_START, only end gives PULL_FROM_END,
        // and neither gives DISABLED.
        if (pullFromStartEnabled && pullFromEndEnabled) {
            mode = PullToRefreshBase.Mode.BOTH;
        } else if (pullFromStartEnabled && !pullFromEndEnabled) {
            mode = PullToRefreshBase.Mode.PULL_FROM_START;
        } else if (!pullFromStartEnabled && pullFromEndEnabled) {
            mode = PullToRefreshBase.Mode.PULL_FROM_END;
        } else {
            mode = PullToRefreshBase.Mode.DISABLED;
        }

        setMode(mode);
    }

    public void setStartLabels(boolean enable, String pull, String release, String refreshing) {
        pullFromStartEnabled = enable;
        updateMode();

        // Only the start layout gets the labels; styling is then reapplied to both layouts.
        RefreshLoadingLayout startLoadingLayout = getLoadingLayoutProxy(true, false);

        startLoadingLayout.setPullLabel(pull);
        startLoadingLayout.setReleaseLabel(release);
        startLoadingLayout.setRefreshingLabel(refreshing);

        styleLoadingLayout();
    }

    public void setEndLabels(boolean enable, String pull, String release, String refreshing) {
        pullFromEndEnabled = enable;
        updateMode();

        // Same as setStartLabels but for the bottom layout, which must be enabled here for pulling
        // up to reach onLoadMore.
        RefreshLoadingLayout endLoadingLayout = getLoadingLayoutProxy(false, true);

        endLoadingLayout.setPullLabel(pull);
        endLoadingLayout.setReleaseLabel(release);
        endLoadingLayout.setRefreshingLabel(refreshing);

        styleLoadingLayout();
    }

    public void setListener(GridPageListener listener) {
        this.listener = listener;
    }

    public void setData(GridPageData data) {
        if (null == data) {
            // Null data empties the grid; otherwise the array replaces the items. The refresh
            // indicator is stopped either way.
            adapter.clear();
        } else {
            adapter.setItemsArray(data.mData);
        }

        onRefreshComplete();
    }
}
