/*
 * Renders the right-side content of a row from an ExtraItemModel: either a switch, or a title with
 * an icon below it, stacked vertically and aligned to the right. bind creates child views lazily
 * the first time each kind is needed and then keeps them, so a reused view can hold both kinds
 * with the unused ones hidden. bind runs on every rebind and resets visibility, checked state,
 * listener and colors each time.
 */
package com.z28j.mango.listview.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.mango.switchbutton.SwitchButton;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

/**
 * 显示文字和icon，或者显示开关
 */
public class SwitchOrIconView extends LinearLayout {
    /**
     * Each stays null until the first bind that needs it.
     */
    public TextView titleView;
    public IconFontTextView iconView;
    public SwitchButton switchButton;

    public SwitchOrIconView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }

    /**
     * @param model      ExtraItemModel
     * @param isReadOnly true - 开关不可用并且隐藏；false - 开关可用
     */
    public void bind(ExtraItemModel model, boolean isReadOnly) {
        if (model.badge != null) {
            if (switchButton == null) {
                switchButton = new SwitchButton(getContext());
                addView(switchButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            ViewUtils.hide(titleView);
            ViewUtils.hide(iconView);
            ViewUtils.show(switchButton);
            // The view is reused across rows, so the listener still set may belong to another row;
            // it is removed before the new state is applied.
            switchButton.setOnCheckedChangeListener(null);// 先将listener置空，避免设置初始状态时触发回调
            switchButton.setCheckedImmediately(model.badge.checked);
            switchButton.setOnCheckedChangeListener(model.badge.listener);
            switchButton.setEnabled(!isReadOnly);
            // Read-only switches are disabled and fully transparent, so they keep their place in
            // the layout without being seen.
            switchButton.setAlpha(isReadOnly ? 0 : 1);
            // Colors are rebuilt from the current theme on each bind: the thumb uses the accent
            // color when checked and light gray otherwise, and the track uses the same colors at
            // alpha 80 of 255, about 31 percent opacity.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked}, // checked
                    new int[]{-android.R.attr.state_checked} // unchecked
            };
            int[] thumbColor = new int[]{
                    ThemeManager.getTheme().accentColor,// checked
                    Color.LTGRAY // unchecked
            };
            ColorStateList thumbColorStateList = new ColorStateList(states, thumbColor);
            switchButton.setThumbColor(thumbColorStateList);
            int[] backColor = new int[]{
                    Color.argb(80, Color.red(ThemeManager.getTheme().accentColor), Color.green(ThemeManager.getTheme().accentColor), Color.blue(ThemeManager.getTheme().accentColor)),// checked
                    Color.argb(80, Color.red(Color.LTGRAY), Color.green(Color.LTGRAY), Color.blue(Color.LTGRAY))// unchecked
            };
            ColorStateList backColorStateList = new ColorStateList(states, backColor);
            switchButton.setBackColor(backColorStateList);
        } else {
            // Title and icon are created together, title first, so the title sits above the icon;
            // titleView being non-null marks that both exist.
            if (titleView == null) {
                titleView = new TextView(getContext());
                titleView.setSingleLine();
                titleView.setMaxLines(1);
                // With one argument setTextSize takes scaled pixels, so this is 12sp.
                titleView.setTextSize(12);
                addView(titleView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                iconView = new IconFontTextView(getContext());
                iconView.setColorFilter(Color.parseColor("#C5C5DA"));
                // The icon is a fixed 20dp square with a 2dp gap above it.
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(20.0F), DisplayUtils.dpToPx(20.0F));
                iconParams.setMargins(0, DisplayUtils.dpToPx(2.0F), 0, 0);
                addView(iconView, iconParams);
            }
            ViewUtils.hide(switchButton);
            if (model.title == null) {
                ViewUtils.hide(titleView);
            } else {
                model.title.applyTo(titleView);
                ViewUtils.show(titleView);
            }
            if (model.icon != null) {
                ViewUtils.show(iconView);
                model.icon.applyTo(iconView);
            } else {
                ViewUtils.hide(iconView);
            }
        }
    }
}
