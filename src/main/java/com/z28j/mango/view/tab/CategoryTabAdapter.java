/*
 * Builds each category tab as a padded plain TextView and styles it by selection state. Selected
 * tabs get a rounded background tinted with the theme's main color and text in the title color.
 * Other tabs get a button selector and the theme text color. The view holder is an empty TabTag,
 * so all styling comes from the item at bind time.
 */
package com.z28j.mango.view.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import com.z28j.mango.R2;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.view.BaseListAdapter;

public class CategoryTabAdapter extends BaseListAdapter<TabItem, TabTag> {

	/**
	 * When true, bindView leaves the text alone, so a reused view keeps whatever text it last had.
	 */
	public boolean hideText = false;

	@Override
	public View createView(Context context, TabTag viewHolder) {

		TextView view = new TextView(context);
		int h = DisplayUtils.dpToPx(5);
		view.setPadding(DisplayUtils.dpToPx(12), h, DisplayUtils.dpToPx(12), h);
		return view;
	}

	@Override
	public TabTag createViewHolder() {
		return clearItems();
	}

	public TabTag clearItems() {
		TabTag models = new TabTag();
		return models;
	}

	@Override
	public void bindView(int position, TabItem item, View convertView, TabTag viewHolder) {

		TextView view = (TextView) convertView;

		if (!hideText) {
			// A null item or a null title shows an empty string.
			view.setText(item != null && item.title != null ? item.title : "");
		}

		if (item != null && item.selected) {
			// If setting or tinting the background throws, selection is shown only by text in the
			// theme's main color.
			try {
				view.setBackgroundResource(R2.Drawable2.round_solid);
				view.getBackground().setColorFilter(ThemeManager.getTheme().mainMode,
						PorterDuff.Mode.SRC_ATOP);
				view.setTextColor(ThemeManager.getTheme().titleColor);
			} catch (Throwable e) {
				view.setTextColor(ThemeManager.getTheme().mainMode);
			}
		} else {
			view.setBackgroundResource(R2.Drawable2.button_selector);
			view.setTextColor(ThemeManager.getTheme().textColor);

			try {
				// Clears any tint on the selector, and failures are ignored.
				view.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
			} catch (Throwable e) {
			}
		}
	}
}
