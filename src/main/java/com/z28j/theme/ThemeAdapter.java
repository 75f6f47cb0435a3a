/*
 * Grid adapter for theme options. createView inflates the item layout and keeps its icon, title
 * and check glyph in the holder, and bindView styles them from one ThemeOption. The option's
 * summary is parsed as a color that tints the icon background, and the check glyph is tinted for
 * contrast against it. The title view is always hidden; the check glyph is visible only for the
 * checked option.
 */
package com.z28j.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.mango.theme.ThemeOption;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.BaseListAdapter;
import com.z28j.mango.view.iconfont.IconFontTextView;

public class ThemeAdapter extends BaseListAdapter<ThemeOption, ThemeItemHolder> {

    @SuppressLint("InflateParams")
    @Override
    public View createView(Context context, ThemeItemHolder holder) {
        View root = LayoutInflater.from(context)
                .inflate(R.layout.ax, null);
        holder.icon = (ImageView) root.findViewById(R.id.hd);
        holder.title = (TextView) root.findViewById(R.id.hf);
        holder.fontIcon = (IconFontTextView) root.findViewById(R.id.he);
        return root;
    }

    @Override
    public ThemeItemHolder createViewHolder() {
        return new ThemeItemHolder();
    }

    @Override
    public void bindView(int position, ThemeOption model, View convertView, ThemeItemHolder holder) {
        if (model == null) {
            return;
        }
        if (model.summary != null) {
            // Any parse failure or missing background is swallowed, so one bad option still gets
            // its title and check state bound below.
            try {
                int color = ColorUtils.parseColorOrDefault(model.summary);
                // Light swatches get a darker tint for the check glyph and dark swatches get
                // white, keeping it visible on either.
                if (ColorUtils.isLightColor(color)) {
                    holder.fontIcon.setColorFilter(ColorUtils.parseColorOrDefault("#BAA792"));
                } else {
                    holder.fontIcon.setColorFilter(ColorUtils.parseColorOrDefault("#FFFFFF"));
                }
                holder.icon.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            } catch (Throwable t) {
            }
        }
        if (model.title != null) {
            holder.title.setText(model.title);
        } else {
            holder.title.setText("");
        }
        // The text is still set first, so the view holds the right title even though it is hidden
        // here on every bind.
        ViewUtils.hide(holder.title);
        if (model.checked) {
            ViewUtils.show(holder.fontIcon);
        } else {
            ViewUtils.hide(holder.fontIcon);
        }
    }

}
