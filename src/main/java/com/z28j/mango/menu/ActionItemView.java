/*
 * A single action button with an icon above a small label, bound to an ActionItem through
 * setModel. Its enabled state combines an external switch (setTotalEnalble) with a count checked
 * against the item's badge limit, and enabling or disabling also recolors the icon. setModel must
 * run before setCount, setTotalEnalble or setEnabled, because they all read the model.
 */
package com.z28j.mango.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.mango.R;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

public class ActionItemView extends LinearLayout {

    private IconFontTextView iconView;
    private TextView labelView;
    /**
     * External on/off switch, which refreshEnabled ANDs with the badge check.
     */
    private boolean totalEnable = true;
    private ActionItem model;
    /**
     * Last value passed to setCount, compared with model.badgeCount.
     */
    private int count = 0;

    public ActionItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(0, DisplayUtils.dpToPx(2.0F), 0, DisplayUtils.dpToPx(2.0F));

        int padding = DisplayUtils.dpToPx(6.0F);
        setPadding(padding, padding, padding, padding);

        iconView = new IconFontTextView(context);
        iconView.setIconSize(18);
        addView(iconView, DisplayUtils.dpToPx(22.0F), DisplayUtils.dpToPx(22.0F));

        labelView = new TextView(context);
        labelView.setTextSize(10);
        labelView.setPadding(0, DisplayUtils.dpToPx(2.0F), 0, DisplayUtils.dpToPx(2.0F));
        addView(labelView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void refreshEnabled() {
        // Example: with badgeCount 5, a count of 6 disables the view and a count of 5 keeps it
        // enabled; a badgeCount of 0 ignores the count.
        setEnabled(totalEnable && (model.badgeCount <= 0 || count <= model.badgeCount));
    }

    public void setCount(int count) {
        this.count = count;
        // With no badge limit the count cannot change the enabled state, so the refresh is
        // skipped.
        if (model.badgeCount <= 0) {
            return;
        }
        refreshEnabled();
    }

    public ActionItem getModel() {
        return model;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            // A filter of 0 means no item-specific color, so the theme's main color is used;
            // disabled views are light gray.
            if (model.icon.colorFilter == 0) {
                iconView.setColorFilter(ThemeManager.getTheme().mainMode);
            } else {
                iconView.setColorFilter(model.icon.colorFilter);
            }
        } else {
            iconView.setColorFilter(Color.LTGRAY);
        }
    }

    public void setModel(ActionItem model) {
        this.model = model;
        // A null icon leaves the icon and filter from the previous model in place.
        if (model.icon != null) {
            model.icon.applyTo(iconView);

            if (this.model.icon.colorFilter == 0) {
                iconView.setColorFilter(ThemeManager.getTheme().mainMode);
            } else {
                iconView.setColorFilter(this.model.icon.colorFilter);
            }
        }
        if (model.label == null) {
            ViewUtils.hide(labelView);
        } else {
            ViewUtils.show(labelView);
            labelView.setText(model.label);
        }

        setOnClickListener(this.model.listener);
        labelView.setTextColor(ThemeManager.getTheme().textColor);
        // The selector is chosen from the theme flag at bind time, and it stays until setModel
        // runs again.
        if (ThemeManager.isCustomThemeActive()) {
            setBackgroundResource(R.drawable.bg_common_selector_night_mode);
        } else {
            setBackgroundResource(R.drawable.bg_common_selector);
        }
    }

    public void setTotalEnalble(boolean enable) {
        totalEnable = enable;
        refreshEnabled();
    }
}
