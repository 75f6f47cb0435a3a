/*
 * Binds a ListPageView to a ListPageDocker inside the tabbed ReactPageView frame. createView
 * builds the list during the base constructor. bindListeners, called last, sends docker data and
 * pull-label updates into the list and sends list gestures back to the docker. Unlike the grid and
 * image list pages, the list listener has three events, and the docker's insertData is routed to
 * the list's onDataEmpty.
 */
package com.z28j.magsite.reactpage;

import android.content.Context;
import android.view.View;

import com.z28j.magsite.listpage.ListPageView;
import com.z28j.magsite.pagedocker.ListPageDocker;
import com.z28j.magsite.pagedocker.model.ListPageData;
import com.z28j.magsite.reactmodel.ListReactPageModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.magsite.reactmodel.ReactSiteInfo;

public class ListReactPageView
        extends ReactPageView<ListReactPageModel, ListPageDocker> {

    /**
     * Assigned inside createView while the base constructor runs, so it carries no initializer
     * that would reset it to null after super() returns.
     */
    private ListPageView listView;

    public ListReactPageView(Context context, MagSiteAppModel MagSiteAppModel,
                             ListReactPageModel RealReactPageModel,
                             ReactSiteInfo[] sites) {
        super(context, MagSiteAppModel,
                RealReactPageModel, sites);
    }

    @Override
    public View createView(Context context) {
        listView = new ListPageView(context);
        return listView;
    }

    @Override
    public ListPageDocker createDocker(
            Context context,
            MagSiteAppModel MagSiteAppModel,
            ListReactPageModel RealReactPageModel) {
        return new ListPageDocker(context, MagSiteAppModel, RealReactPageModel);
    }

    @Override
    public void bindListeners() {
        docker.setCallback(new ListPageDocker.ListDockerCallback() {
            @Override
            public void setData(ListPageData listPageData) {
                // Each data callback reports loading true to the page listener before touching the
                // list.
                setLoading(true);
                listView.setData(listPageData);
            }

            @Override
            public void appendData(ListPageData listPageData) {
                setLoading(true);
                // Appended pages go to the list's addData.
                listView.addData(listPageData);
            }

            @Override
            public void insertData(ListPageData listPageData) {
                setLoading(true);
                listView.onDataEmpty(listPageData);
            }

            @Override
            public void setTopPull(boolean enableRefresh, String refresh, String refreshRelease, String refreshSuccess) {
                listView.setStartLabels(enableRefresh, refresh, refreshRelease, refreshSuccess);
            }

            @Override
            public void setEndPull(boolean enableLoadMore, String loadMore, String loadMoreRelease, String loadMoreSuccess) {
                listView.setEndLabels(enableLoadMore, loadMore, loadMoreRelease, loadMoreSuccess);
            }
        });

        listView.setListener(new ListPageView.ListPageListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for a loading state delayed by 200 ms, then reloads the docker.
                setLoadingDelayed(true, 200);
                docker.reload();
            }

            @Override
            public void onLoadMore() {
                // Here load-more goes to the docker's onScrollBottom, and the view's scroll-bottom
                // event goes to onScrollToBottom.
                docker.onScrollBottom();
            }

            @Override
            public void onScrollBottom() {
                docker.onScrollToBottom();
            }
        });
    }

    @Override
    protected void clearView() {
        // A null data set empties the list; selectSite calls this before loading a newly chosen
        // site.
        listView.setData(null);
    }
}
