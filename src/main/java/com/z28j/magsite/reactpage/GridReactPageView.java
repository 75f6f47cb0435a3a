/*
 * Shows a docker's grid page data in a GridPageView under the site tabs built by ReactPageView.
 * The base constructor calls createDocker, then createView, and loads the first site before
 * calling bindListeners. bindListeners wires both directions: docker callbacks push set, append
 * and insert data and the pull-label settings into the grid, while the grid's refresh, load-more
 * and scroll events go back to the docker. Each data callback also reports loading true to the
 * page listener.
 */
package com.z28j.magsite.reactpage;

import android.content.Context;
import android.view.View;

import com.z28j.magsite.widget.grid.GridPageView;
import com.z28j.magsite.pagedocker.GridPageDocker;
import com.z28j.magsite.pagedocker.model.GridPageData;
import com.z28j.magsite.reactmodel.GridReactPageModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.magsite.reactmodel.ReactSiteInfo;

public class GridReactPageView
        extends ReactPageView<GridReactPageModel, GridPageDocker> {

    private static final String TAG = "a";

    /**
     * Assigned from createView while the base constructor runs; it has no initializer, because a
     * field initializer would run after super() returns and reset it to null.
     */
    private GridPageView gridView;

    public GridReactPageView(Context context, MagSiteAppModel MagSiteAppModel,
                             GridReactPageModel RealReactPageModel,
                             ReactSiteInfo[] sites) {
        super(context, MagSiteAppModel,
                RealReactPageModel, sites);
    }

    @Override
    public View createView(Context context) {
        gridView = new GridPageView(context);
        return gridView;
    }

    @Override
    public GridPageDocker createDocker(
            Context context,
            MagSiteAppModel MagSiteAppModel,
            GridReactPageModel RealReactPageModel) {
        return new GridPageDocker(context, MagSiteAppModel, RealReactPageModel);
    }

    @Override
    public void bindListeners() {
        docker.setCallback(new GridPageDocker.GridDockerCallback() {
            @Override
            public void setData(GridPageData gridPageData) {
                // setLoading(true) runs before every grid update, whether the data replaces,
                // appends to or is inserted into the grid.
                setLoading(true);
                gridView.setData(gridPageData);
            }

            @Override
            public void appendData(GridPageData gridPageData) {
                setLoading(true);
                gridView.appendData(gridPageData);
            }

            @Override
            public void insertData(GridPageData gridPageData) {
                setLoading(true);
                // insertData is routed to the grid's onPageDataAppended rather than to appendData.
                gridView.onPageDataAppended(gridPageData);
            }

            @Override
            public void setTopPull(boolean enableRefresh, String refresh, String refreshRelease, String refreshSuccess) {
                gridView.setStartLabels(enableRefresh, refresh, refreshRelease, refreshSuccess);
            }

            @Override
            public void setEndPull(boolean enableLoadMore, String loadMore, String loadMoreRelease, String loadMoreSuccess) {
                gridView.setEndLabels(enableLoadMore, loadMore, loadMoreRelease, loadMoreSuccess);
            }
        });

        gridView.setListener(new GridPageView.GridPageListener() {
            @Override
            public void onLoadMore() {
                docker.onLoadMore();
            }

            @Override
            public void onRefresh() {
                // A user refresh asks the page listener for a loading state delayed by 200 ms,
                // then makes the docker reload.
                setLoadingDelayed(true, 200);
                docker.reload();
            }

            @Override
            public void onScrollEnd() {
                docker.onScrollBottom();
            }

            @Override
            public void onNearScrollEnd() {
                // Nearing the end emits onScrollToBottom; reaching the end emits onScrollBottom.
                docker.onScrollToBottom();
            }
        });
    }

    @Override
    protected void clearView() {
        // Passing null empties the grid; the base class calls this on every site switch, just
        // before the docker loads the new site.
        gridView.setData(null);
    }
}
