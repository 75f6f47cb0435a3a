/*
 * Supplies a GridView as the content of PullToRefreshBase and reports when a pull may begin: a
 * start pull only while the grid cannot scroll further up, an end pull only while it cannot scroll
 * further down.
 */
package com.z28j.mango.view.pulltorefresh.library;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    @Override
    protected GridView createRefreshableView(Context context) {
        return new GridView(context);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A grid whose items fit in the view cannot scroll either way, so both checks return true.
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }
}
