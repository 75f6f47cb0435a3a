/*
 * Shows download rows as checkable list items whose custom view is a CircleProgressImageView
 * filled from DownloadListItem data. Each constructor installs one adapter that creates that view
 * and binds progress and icon to it. Rows with null data are hidden, and rows with data are sized,
 * centred and shown again.
 */
package com.meltera.downloader.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.z28j.mango.listview.CheckableListView;
import com.z28j.mango.listview.CustomViewAdapter;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.ImageStyle;
import com.z28j.mango.view.progress.CircleProgressImageView;

public class DownloaderListView extends CheckableListView<DownloadListItem, CircleProgressImageView> {

    /**
     * createCustomView forwards to createItemView, and the View overload of bindCustomView casts
     * and forwards to the typed one.
     */
    private CustomViewAdapter<DownloadListItem, CircleProgressImageView> adapter2 = new CustomViewAdapter<DownloadListItem, CircleProgressImageView>() {
        public CircleProgressImageView createItemView(Context context) {
            return new CircleProgressImageView(context);
        }

        public void bindCustomView(View iv, DownloadListItem data) {
            // The cast holds because the view being bound comes from createCustomView.
            bindCustomView((CircleProgressImageView) iv, data);
        }

        public void bindCustomView(CircleProgressImageView iv, DownloadListItem data) {
            if (data == null) {
                // A null row keeps its space in the item but shows no icon.
                ViewUtils.hide(iv);
                return;
            }
            // Assumes the parent is a RelativeLayout; the icon is set to a 35 dp square and
            // centred vertically.
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            lps.width = DisplayUtils.dpToPx(35.0F);
            lps.height = DisplayUtils.dpToPx(35.0F);
            lps.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            iv.getCircleProgress().setProgress(data.progress);

            ImageStyle image = data.image;
            // A null image leaves the image view as it was.
            if (image != null) {
                image.applyTo(iv.getImageView());
            }
            // Needed because a view hidden for a null row may be bound again with data.
            ViewUtils.show(iv);
        }

        @Override
        public CircleProgressImageView createCustomView(Context context) {
            return createItemView(context);
        }
    };

    public DownloaderListView(Context context) {
        super(context);
        setupListStyle(context);
    }

    public DownloaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListStyle(context);
    }

    public DownloaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupListStyle(context);
    }

    private void setupListStyle(Context context) {
        // Each constructor calls this, so the adapter is in place however the view is inflated or
        // built.
        setCustomViewAdapter(adapter2);
    }
}
