/*
 * Pull-to-refresh list that shows ListPageCellModel rows through a ListPageAdapter and reports
 * user actions to a ListPageListener. Pulling down clears the rows and asks the listener to
 * refresh. Scrolling down reports nearing the end and reaching the last row. Tapping a row passes
 * its targetUrl to AppLinkRouter. setData, addData and onDataEmpty replace, append or prepend
 * rows, and each ends the refresh indicator. setStartLabels and setEndLabels turn each pull
 * direction on or off and rebuild the mode from both flags.
 */
package com.z28j.magsite.listpage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.z28j.magsite.AppResources;
import com.z28j.magsite.cache.AppLinkRouter;
import com.z28j.magsite.pagedocker.model.ListPageCellModel;
import com.z28j.magsite.pagedocker.model.ListPageData;
import com.z28j.mango.config.ColorPalette;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.view.pulltorefresh.library.PullToRefreshBase;
import com.z28j.mango.view.pulltorefresh.library.PullToRefreshListView;
import com.z28j.mango.view.pulltorefresh.library.RefreshLoadingLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListPageView extends PullToRefreshListView {
	public static interface ListPageListener {
		public void onRefresh();

		public void onLoadMore();

		public void onScrollBottom();
	}

	/**
	 * First visible index seen by the previous onScroll call, used to tell a downward scroll from
	 * an upward one or a layout pass.
	 */
	private int lastFirstVisible = 0;

	/**
	 * Start pulling is on and end pulling is off at first, so updateMode yields PULL_FROM_START
	 * until setEndLabels changes it.
	 */
	private boolean pullFromStart = true;
	private boolean pullFromEnd = false;

	private ListPageListener listener;

	private ListPageAdapter adapter;

	public ListPageView(Context context) {
		super(context);

		// The mode and loading style are set before the inner list is configured, so the pull
		// layouts are styled from the start.
		setPullToRefreshOverScrollEnabled(false);
		updateMode();
		applyLoadingStyle();

		ListView listView = getRefreshableView();
		adapter = new ListPageAdapter();
		listView.setDividerHeight(1);
		listView.setDivider(new ColorDrawable(ColorPalette.colorShadow));
		listView.setSelector(AppResources.Color2.transparent);
		listView.setAdapter(adapter);
		listView.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5),
				DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// One is subtracted because the list position counts one row before the adapter's
				// items; a null model makes the tap do nothing.
				ListPageCellModel model = (ListPageCellModel) adapter
						.getItem(position - 1);
				if (model != null) {
					AppLinkRouter.getInstance().handleUrl(model.targetUrl);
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
				// Only fires while the first visible index grows. With 6 visible of 10 total,
				// onScrollBottom fires when rows 4 to 9 are shown (4+6=10). With 5 visible of 20,
				// it fires at first index 10 (10+5*2=20). Both tests need exact equality, so they
				// fire only when that index is reached.
				if (lastFirstVisible < firstVisibleItem) {
					// while scrolling down, notify once about one screen of items is left
					if (visibleItemCount * 2 > totalItemCount) {
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							if (listener != null) {
								listener.onScrollBottom();
							}
						}
					} else {
						if (firstVisibleItem + visibleItemCount * 2 == totalItemCount) {
							if (listener != null) {
								listener.onScrollBottom();
							}
						}
					}

					// Separate from onScrollBottom: onLoadMore fires whenever the last row becomes
					// visible during a downward scroll.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						if (listener != null) {
							listener.onLoadMore();
						}
					}
				}
				// Updated on every callback, including upward scrolls, so the next comparison is
				// against the latest position.
				lastFirstVisible = firstVisibleItem;
			}
		});
		setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Rows are cleared only when a listener exists to reload them; without one the
				// pull does nothing.
				if (listener != null) {
					adapter.clear();
					listener.onRefresh();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	/**
	 * The icon is tinted with the accent colour using SRC_ATOP and applied to both the start and
	 * end loading layouts; a missing drawable leaves the default look.
	 */
	private void applyLoadingStyle() {
		Drawable loadingDrawable = ResourceUtils
				.getDrawable(AppResources.Drawable2.refresh_icon);
		if (loadingDrawable != null) {
			RefreshLoadingLayout layout = getLoadingLayoutProxy(true, true);
			loadingDrawable.setColorFilter(ThemeManager.getTheme().accentColor,
					PorterDuff.Mode.SRC_ATOP);
			layout.setLoadingDrawable(loadingDrawable);
			layout.setLoadingDrawableSize(DisplayUtils.dpToPx(24),
					DisplayUtils.dpToPx(24));
			layout.setTextColor(ColorStateList.valueOf(ThemeManager
					.getTheme().accentColor));
		}
	}

	/**
	 * Maps the two flags to a mode: both on gives BOTH, both off gives DISABLED.
	 */
	private void updateMode() {
		Mode mode = Mode.DISABLED;
		if (pullFromStart && pullFromEnd) {
			mode = Mode.BOTH;
		} else if (pullFromStart && !pullFromEnd) {
			mode = Mode.PULL_FROM_START;
		} else if (!pullFromStart && pullFromEnd) {
			mode = Mode.PULL_FROM_END;
		}
		setMode(mode);
	}

	/**
	 * Null data or a null item array is ignored without ending the refresh indicator; otherwise
	 * the items go after the existing rows.
	 */
	public void addData(ListPageData data) {
		if (data != null && data.mData != null) {
			adapter.appendItems(Arrays.asList(data.mData));
			onRefreshComplete();
		}
	}

	/**
	 * The labels are written to the start layout only; applyLoadingStyle is run again so the icon
	 * and colour stay applied.
	 */
	public void setStartLabels(boolean enabled, String pullLabel,
			String releaseLabel, String refreshingLabel) {
		pullFromStart = enabled;
		updateMode();
		getLoadingLayoutProxy(true, false).setPullLabel(pullLabel);
		getLoadingLayoutProxy(true, false).setReleaseLabel(releaseLabel);
		getLoadingLayoutProxy(true, false).setRefreshingLabel(refreshingLabel);
		applyLoadingStyle();
	}

	public void onDataEmpty(ListPageData data) {
		if (data != null && data.mData != null) {
			// The new items go first and the current rows follow, so with rows [A,B] and data [X]
			// the list becomes [X,A,B].
			List<ListPageCellModel> items = new ArrayList<ListPageCellModel>(Arrays.asList(data.mData));
			for (int i = 0; i < adapter.getCount(); i++) {
				items.add(adapter.getModelAt(i));
			}
			adapter.setItemList(items);
			onRefreshComplete();
		}
	}

	/**
	 * Mirrors setStartLabels for the end layout and the pullFromEnd flag.
	 */
	public void setEndLabels(boolean enabled, String pullLabel,
			String releaseLabel, String refreshingLabel) {
		pullFromEnd = enabled;
		updateMode();
		getLoadingLayoutProxy(false, true).setPullLabel(pullLabel);
		getLoadingLayoutProxy(false, true).setReleaseLabel(releaseLabel);
		getLoadingLayoutProxy(false, true).setRefreshingLabel(refreshingLabel);
		applyLoadingStyle();
	}

	/**
	 * Null data clears the rows; in both cases the refresh indicator is ended.
	 */
	public void setData(ListPageData data) {
		if (data == null) {
			adapter.clear();
		} else {
			adapter.setItemsArray(data.mData);
		}
		onRefreshComplete();
	}

	public void setListener(ListPageListener listener) {
		this.listener = listener;
	}
}
