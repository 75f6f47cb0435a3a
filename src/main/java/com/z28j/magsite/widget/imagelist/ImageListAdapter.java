/*
 * Binds ImageListPageCellModel rows that each show one image, and lets the owning view fetch
 * images ahead of scrolling. bindView hides the image for a model without a URL and otherwise
 * displays it through the shared ImageLoader. preloadImage asks the same loader to fetch a row's
 * image without a view, remembering each URL so it is requested once.
 */
package com.z28j.magsite.widget.imagelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.z28j.magsite.AppResources;
import com.z28j.magsite.pagedocker.model.ImageListPageCellModel;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.view.BaseListAdapter;
import com.z28j.mango.view.PlainImageLoadingListener;

import java.util.HashSet;
import java.util.Set;

public class ImageListAdapter extends BaseListAdapter<ImageListPageCellModel, ImageCellHolder> {
    /**
     * URLs already passed to loadImage. Nothing in this class removes entries, so a URL is
     * preloaded at most once per adapter instance, even after the items are replaced.
     */
    private Set<String> preloadedUrls = new HashSet<String>();

    private ImageLoadingListener imageDisplayListener = new PlainImageLoadingListener();

    @Override
    public View createView(Context context, ImageCellHolder holder) {
        View view = LayoutInflater.from(context).inflate(AppResources.Layout.view_imagelistview_cell, null);

        holder.image = (ImageView) view.findViewById(AppResources.Id.view_imagelistview_cell_ImageView);

        return view;
    }

    @Override
    public ImageCellHolder createViewHolder() {
        return new ImageCellHolder();
    }

    @Override
    public void bindView(int position, ImageListPageCellModel model, View view, ImageCellHolder holder) {
        if (TextUtils.isEmpty(model.imgUrl)) {
            // A row without a URL collapses its image with GONE. VISIBLE is restored for rows that
            // have one, since row views are recycled.
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // Transparent first, so a recycled row does not show the previous image while loading.
            holder.image.setImageResource(AppResources.Color2.transparent);
            ImageLoader.getInstance()
                    .displayImage(model.imgUrl,
                            holder.image,
                            imageDisplayListener);
        }
    }

    public void preloadImage(int position) {
        ImageListPageCellModel model = (ImageListPageCellModel) getModelAt(position);

        // Positions with no model, or a model with a null URL, are skipped; an empty URL is not
        // checked here and is still requested.
        if (null == model) {
            return;
        }

        String url = model.imgUrl;

        if (null == url) {
            return;
        }

        if (preloadedUrls.contains(url)) { // 已经预加载过了
            return;
        }

        // The URL is recorded before the request, so a failed load is not retried by later calls.
        preloadedUrls.add(url);

        LogUtils.info(logTag, "preLoadImage:" + url);

        // No view receives the result and every callback is empty, so the call only starts the
        // loader's fetch.
        ImageLoader.getInstance()
                .loadImage(model.imgUrl,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }
                        });
    }
}
