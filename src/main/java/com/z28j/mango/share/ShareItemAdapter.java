/*
 * Builds and fills the cells of the share grid. BaseListAdapter asks createViewHolder and
 * createView for a new cell and calls bindView for each item. The overrides cast to
 * ShareItemHolder and ShareItem before calling the typed methods.
 */
package com.z28j.mango.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.z28j.mango.R;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.view.BaseListAdapter;

/**
 * Adapter for the items of the share grid.
 */
public class ShareItemAdapter extends BaseListAdapter {

    public View createItemView(Context context, ShareItemHolder holder) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.view_share_item, null);

        holder.icon = (ImageView) convertView.findViewById(R.id.view_share_item_ImageView);
        holder.label = (TextView) convertView.findViewById(R.id.view_share_item_TextView);

        ThemeManager.isCustomThemeActive();
        convertView.setBackgroundResource(R.drawable.bg_common_trans_selector);
        holder.label.setTextColor(ThemeManager.getTheme().textColor);
        return convertView;
    }

    @Override
    public View createView(Context context, Object viewHolder) {
        return createItemView(context, (ShareItemHolder) viewHolder);
    }

    public ShareItemHolder createHolder() {
        return new ShareItemHolder();
    }

    @Override
    public Object createViewHolder() {
        return createHolder();
    }

    @Override
    public void bindView(int position, Object item, View convertView, Object viewHolder) {
        bindItem(position, (ShareItem) item, convertView, (ShareItemHolder) viewHolder);
    }

    /**
     * The drawable and label come from appInfo when it is set. A non-empty iconPath is then loaded
     * into the same icon through the image cache, so the path wins.
     */
    public void bindItem(int position, ShareItem item, View convertView, ShareItemHolder holder) {
        if (item.appInfo != null) {
            if (item.appInfo.icon != null) {
                holder.icon.setImageDrawable(item.appInfo.icon);
            }
            if (!TextUtils.isEmpty(item.appInfo.label)) {
                holder.label.setText(item.appInfo.label);
            }
        }

        if (!TextUtils.isEmpty(item.iconPath)) {
            ImageLoaderUtils.loadImageCached(item.iconPath, holder.icon);
        }

        // A tint of 0 clears the filter. This is needed because a cell may be bound again to
        // another item, and a cell that showed the tinted entry would otherwise keep that color.
        if (item.tintColor != 0) {
            holder.icon.setColorFilter(item.tintColor);
        } else {
            holder.icon.clearColorFilter();
        }
    }

}
