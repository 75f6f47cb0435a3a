/*
 * Supplies a ListView as the content of PullToRefreshBase, with an empty FrameLayout as its first
 * header row, and reports a start pull as ready only at the top of the list and an end pull only
 * at its bottom.
 */
package com.z28j.mango.view.pulltorefresh.library;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        // The loading row counts as the list's first (header) row, so item positions start at 1.
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }
}
