/*
 * Supplies grid cells for lists of GridPageCellModel. createView inflates the cell layout once per
 * holder and applies the current theme colors, and bindView fills the image and title for each
 * position. Images with a URL are fetched through the shared ImageLoader into the holder's
 * ImageView; cells without one show a transparent image.
 */
package com.z28j.magsite.widget.grid;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.z28j.magsite.AppResources;
import com.z28j.magsite.pagedocker.model.GridPageCellModel;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.view.BaseListAdapter;
import com.z28j.mango.view.PlainImageLoadingListener;

public class GridCellAdapter extends BaseListAdapter<GridPageCellModel, GridCellHolder> {
    /**
     * One listener instance is shared by every displayImage call from this adapter.
     */
    private ImageLoadingListener imageLoader = new PlainImageLoadingListener();

    @Override
    public View createView(Context context, GridCellHolder holder) {
        View view = LayoutInflater.from(context).inflate(AppResources.Layout.view_gridview_cell, null);

        holder.image = (ImageView) view.findViewById(AppResources.Id.view_gridview_cell_ImageView);

        holder.title = (TextView) view.findViewById(AppResources.Id.view_gridview_cell_TextView_title);
        // Theme colors read here stay on the view; only the text color is read again in bindView.
        holder.title.setBackgroundColor(ThemeManager.getTheme().cardColor);

        view.setBackgroundResource(ThemeManager.getTheme().commonSelectorRes);

        holder.title.setTextColor(ThemeManager.getTheme().textColor);

        return view;
    }

    @Override
    public GridCellHolder createViewHolder() {
        return new GridCellHolder();
    }

    @Override
    public void bindView(int position, GridPageCellModel model, View view, GridCellHolder holder) {
        // Resetting to transparent first keeps a recycled cell from showing the previous item's
        // image while the new one loads.
        holder.image.setImageResource(AppResources.Color2.transparent);
        if (TextUtils.isEmpty(model.imgUrl)) {
            holder.image.setImageResource(AppResources.Color2.transparent);
        } else {
            ImageLoader.getInstance().displayImage(model.imgUrl,
                    holder.image,
                    imageLoader);
        }

        if (TextUtils.isEmpty(model.title)) {
            holder.title.setText("");
        } else {
            // Titles are trimmed of surrounding whitespace. A null or empty title clears the text
            // left on a reused cell.
            holder.title.setText(model.title.trim());
        }

        holder.title.setTextColor(ThemeManager.getTheme().textColor);
    }
}
