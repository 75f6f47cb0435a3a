/*
 * Turns ListPageCellModel items into list rows. createViewHolder returns an empty CellHolder,
 * createView inflates the row layout, stores its four child views in that holder and applies theme
 * colours, and bindView then fills the same holder for each item. Each image or text view is shown
 * only when its model field has content, so a row's layout shrinks to the fields the item actually
 * has.
 */
package com.z28j.magsite.listpage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.z28j.magsite.AppResources;
import com.z28j.magsite.pagedocker.model.ListPageCellModel;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.view.BaseListAdapter;
import com.z28j.mango.view.PlainImageLoadingListener;

public class ListPageAdapter extends
		BaseListAdapter<ListPageCellModel, CellHolder> {
	/**
	 * One listener instance is shared by every image load this adapter starts.
	 */
	private ImageLoadingListener imageLoadingListener = new PlainImageLoadingListener();

	@Override
	public View createView(Context context, CellHolder holder) {
		View cellView = LayoutInflater.from(context).inflate(
				AppResources.Layout.view_listview_cell, null);
		holder.leftImage = (ImageView) cellView
				.findViewById(AppResources.Id.view_listview_cell_ImageView_left);
		holder.rightImage = (ImageView) cellView
				.findViewById(AppResources.Id.view_listview_cell_ImageView_right);
		holder.title = (TextView) cellView
				.findViewById(AppResources.Id.view_listview_cell_TextView_title);
		holder.info = (TextView) cellView
				.findViewById(AppResources.Id.view_listview_cell_TextView_info);
		// Theme colours are set only when a row is created, not when it is bound, so rows that
		// already exist keep the theme that was current when they were inflated.
		cellView.setBackgroundResource(ThemeManager.getTheme().commonSelectorRes);
		holder.title.setTextColor(ThemeManager.getTheme().textColor);
		return cellView;
	}

	@Override
	public CellHolder createViewHolder() {
		return new CellHolder();
	}

	@Override
	public void bindView(int position, ListPageCellModel model,
			View cellView, CellHolder holder) {
		// A null or empty URL hides the image with GONE, so it takes no space in the row.
		if (TextUtils.isEmpty(model.leftImgUrl)) {
			holder.leftImage.setVisibility(View.GONE);
		} else {
			holder.leftImage.setVisibility(View.VISIBLE);
			// The image is cleared to transparent before the asynchronous load starts, so a reused
			// row does not show the previous item's picture while the new one loads.
			holder.leftImage.setImageResource(AppResources.Color2.transparent);
			ImageLoader.getInstance().displayImage(model.leftImgUrl, holder.leftImage,
					imageLoadingListener);
		}
		if (TextUtils.isEmpty(model.rightImgUrl)) {
			holder.rightImage.setVisibility(View.GONE);
		} else {
			holder.rightImage.setVisibility(View.VISIBLE);
			holder.rightImage.setImageResource(AppResources.Color2.transparent);
			ImageLoader.getInstance().displayImage(model.rightImgUrl, holder.rightImage,
					imageLoadingListener);
		}

		// TextUtils.isEmpty only catches null and "", so a title of "  " stays visible and shows
		// as blank text after trim.
		if (TextUtils.isEmpty(model.title)) {
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(model.title.trim());
		}

		if (TextUtils.isEmpty(model.info)) {
			holder.info.setVisibility(View.GONE);
		} else {
			holder.info.setVisibility(View.VISIBLE);
			holder.info.setText(model.info.trim());
		}
	}
}
