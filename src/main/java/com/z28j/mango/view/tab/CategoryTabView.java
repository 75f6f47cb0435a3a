/*
 * A horizontally scrolling strip of tabs fed by a BaseAdapter. setAdapter registers an observer
 * whose onChanged calls refreshTabs. refreshTabs rebinds existing child views through
 * adapter.getView, appends new ones, and hides surplus ones instead of removing them. Each tab is
 * tagged with its position, and one shared click listener reads that tag to call the item click
 * listener. Padding set on this view goes to the inner container.
 */
package com.z28j.mango.view.tab;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.z28j.mango.R2;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ViewUtils;

public class CategoryTabView extends HorizontalScrollView {

	private AdapterView.OnItemClickListener itemClickListener;
	private BaseAdapter adapter;
	/**
	 * The only child of the scroll view, with one child per tab; refreshTabs never removes
	 * children from it.
	 */
	private LinearLayout container;
	private DataSetObserver dataSetObserver;

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				// each tab carries its adapter position as a tag
				Object tag = v.getTag(R2.Id.CategoryTabView_tabViewId);
				Integer position = (tag != null ? (Integer) tag : null);
				if (position != null) {
					// The parent argument is always null, so listeners must not rely on it.
					itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
				}
			}
		}
	};

	public CategoryTabView(Context context) {
		super(context);
		init(context);
	}

	private synchronized void refreshTabs() {

		if (adapter == null) {
			return;
		}

		// Example: with 5 children and a new count of 3, indices 0 to 2 are rebound and 3 to 4 are
		// hidden. With a new count of 7, indices 0 to 4 are rebound, and 5 to 6 are created and
		// appended.
		int oldChildCount = container.getChildCount();
		int newChildCount = adapter.getCount();
		for (int i = 0; i < Math.max(oldChildCount, newChildCount); i++) {

			View view = null;
			if (i < oldChildCount) {
				view = container.getChildAt(i);
			}
			if (i >= newChildCount && i < oldChildCount) {
				ViewUtils.hide(view);
			} else {
				ViewUtils.show(view);
				// Passing the existing child lets the adapter reuse it; for new indices view is
				// null, so the adapter creates one.
				view = adapter.getView(i, view, this);
				view.setTag(R2.Id.CategoryTabView_tabViewId, new Integer(i));
				view.setOnClickListener(clickListener);
				// Only views for new indices are added, with wrap width, full height and a 10dp
				// right margin.
				if (i >= oldChildCount) {
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param.rightMargin = DisplayUtils.dpToPx(10);
					container.addView(view, param);
				}
			}
		}
	}

	private void init(Context context) {

		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
		setOverScrollMode(OVER_SCROLL_NEVER);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		int p = DisplayUtils.dpToPx(5);
		// Set on the container directly, because this class's setPadding override also forwards
		// there.
		container.setPadding(DisplayUtils.dpToPx(10), p, 0, p);
		addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Every call unregisters the previous observer before registering a new one on the adapter.
	 * The notify triggers the first refreshTabs.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null && dataSetObserver != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		// A new observer is made on every call, so only the latest adapter is tied to refreshTabs.
		dataSetObserver = new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				refreshTabs();
			}

		};
		this.adapter.registerDataSetObserver(dataSetObserver);

		this.adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// container is null until init runs, so earlier calls are dropped, and the scroll view's
		// own padding is never changed here.
		if (container != null) {
			container.setPadding(left, top, right, bottom);
		}
	}
}
