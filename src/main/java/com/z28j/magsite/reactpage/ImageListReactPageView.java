/*
 * Shows a docker's image list data in an ImageListView below the site tabs of ReactPageView, and
 * lets that view handle key presses first. The base constructor creates the docker, calls
 * createView, loads the first site and finally calls bindListeners. bindListeners connects docker
 * callbacks (set, append and insert data, plus the refresh and load-more labels) to the view, and
 * routes the view's refresh, load-more and scroll events back to the docker. Every data callback
 * first reports loading true to the page listener.
 */
package com.z28j.magsite.reactpage;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.z28j.magsite.widget.imagelist.ImageListView;
import com.z28j.magsite.pagedocker.ImageListPageDocker;
import com.z28j.magsite.pagedocker.model.ImageListPageData;
import com.z28j.magsite.reactmodel.ImageListReactPageModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.magsite.reactmodel.ReactSiteInfo;

public class ImageListReactPageView
        extends ReactPageView<ImageListReactPageModel, ImageListPageDocker>{

    /**
     * Set from createView during the base constructor; it must keep no initializer, since one
     * would run after super() returns and overwrite the view with null.
     */
    private ImageListView imageListView;

    public ImageListReactPageView(Context context, MagSiteAppModel MagSiteAppModel,
                             ImageListReactPageModel RealReactPageModel,
                             ReactSiteInfo[] sites) {
        super(context, MagSiteAppModel,
                RealReactPageModel, sites);
    }

    @Override
    public View createView(Context context) {
        imageListView = new ImageListView(context);
        return imageListView;
    }

    @Override
    public ImageListPageDocker createDocker(
            Context context,
            MagSiteAppModel MagSiteAppModel,
            ImageListReactPageModel RealReactPageModel) {
        return new ImageListPageDocker(context, MagSiteAppModel, RealReactPageModel);
    }

    @Override
    public void bindListeners() {
        docker.setCallback(new ImageListPageDocker.ImageListDockerCallback() {
            @Override
            public void setData(ImageListPageData imageListPageData) {
                // setLoading(true) is reported before each view update, for replaced, appended and
                // inserted data alike.
                setLoading(true);
                imageListView.setData(imageListPageData);
            }

            @Override
            public void appendData(ImageListPageData imageListPageData) {
                setLoading(true);
                imageListView.appendData(imageListPageData);
            }

            @Override
            public void insertData(ImageListPageData imageListPageData) {
                setLoading(true);
                // Inserted data is handed to the view's onPageDataAppended, not to appendData.
                imageListView.onPageDataAppended(imageListPageData);
            }

            @Override
            public void setTopPull(boolean enableRefresh, String refresh, String refreshRelease, String refreshSuccess) {
                imageListView.setStartLabels(enableRefresh, refresh, refreshRelease, refreshSuccess);
            }

            @Override
            public void setEndPull(boolean enableLoadMore, String loadMore, String loadMoreRelease, String loadMoreSuccess) {
                imageListView.setEndLabels(enableLoadMore, loadMore, loadMoreRelease, loadMoreSuccess);
            }
        });

        imageListView.setListener(new ImageListView.ImageListListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh requests a loading state delayed by 200 ms from the page
                // listener, then makes the docker reload.
                setLoadingDelayed(true, 200);
                docker.reload();
            }

            @Override
            public void onLoadMore() {
                docker.onLoadMore();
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
        // Null clears the list; the base class calls this whenever a site is selected, before the
        // docker's loadSite.
        imageListView.setData(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The image list gets the key first; if it consumes it, true ends handling here, otherwise
        // the base class answers, and its onKeyDown always returns false.
        if(imageListView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
