/*
 * Feeds a ListView from a list of SettingItem2 rows and uses each item's type code as the view
 * type, so a recycled view always matches the kind of row. For a new view, getView inflates it and
 * caches a holder; on every call it then binds the title, icon, bottom line, theme colors and
 * listeners from the item. setItems only swaps the list reference, so callers trigger the redraw
 * themselves through the usual BaseAdapter notification.
 */
package com.z28j.mango.settings;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.z28j.mango.R2;
import com.z28j.mango.switchbutton.SwitchButton;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Null until setItems runs; getCount reports 0 then, and the other methods index the list
     * directly on that basis.
     */
    private List<SettingItem2> items;

    public SettingAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setItems(List<SettingItem2> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when rows are inserted or reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's type code 0 to 4, and ListView then hands back only a convertView
        // that was inflated for that same code.
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // SetitngItem类型
        return 5;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type is read once because both the inflate step and the bind step branch on it.
        int type = getItemViewType(position);
        // A non-null convertView was built for this same type, so its tag already holds the
        // matching holder and only the bind step runs.
        if (convertView == null) {
            IconHolder iconHolder = null;
            SwitchHolder switchHolder = null;
            CheckHolder checkHolder = null;
            BlankHolder blankHolder = null;
            switch (type) {
                case 0:
                    // 空白
                    blankHolder = new BlankHolder();
                    convertView = inflater.inflate(R2.Layout.view_blank_setting_item, null);
                    blankHolder.title = (TextView) convertView
                            .findViewById(R2.Id.view_blank_setting_title);
                    blankHolder.bottomLine = (View) convertView
                            .findViewById(R2.Id.view_setting_item_View_bootomLine);
                    // The holder keeps the child lookups, so rebinding a recycled view skips
                    // findViewById.
                    convertView.setTag(blankHolder);
                    break;
                case 1:
                    // 图标和文字（无右边功能）
                    iconHolder = new IconHolder();
                    convertView = inflater.inflate(R2.Layout.view_setting_icontext_item, null);
                    iconHolder.icon = (ImageView) convertView
                            .findViewById(R2.Id.view_setting_icontext_ImageView_icon);
                    iconHolder.divider = (View) convertView
                            .findViewById(R2.Id.view_setting_icontext_View_line);
                    iconHolder.rightIcon = (IconFontTextView) convertView
                            .findViewById(R2.Id.view_setting_icontext_ImageView_rightIcon);
                    iconHolder.title = (TextView) convertView
                            .findViewById(R2.Id.view_setting_icontext_TextView_title);
                    iconHolder.info = (TextView) convertView
                            .findViewById(R2.Id.view_setting_icontext_TextView_info);
                    iconHolder.bottomLine = (View) convertView
                            .findViewById(R2.Id.view_setting_item_View_bootomLine);
                    iconHolder.redDot = (View) convertView
                            .findViewById(R2.Id.view_setting_icontext_ImageView_reddot);
                    convertView.setTag(iconHolder);
                    break;
                case 2:
                    // 开关
                    switchHolder = new SwitchHolder();
                    convertView = inflater.inflate(R2.Layout.view_setting_icontext_switch_item, null);
                    switchHolder.icon = (ImageView) convertView
                            .findViewById(R2.Id.view_setting_icontext_ImageView_icon);
                    switchHolder.divider = (View) convertView
                            .findViewById(R2.Id.view_setting_icontext_View_line);
                    switchHolder.switchButton = (SwitchButton) convertView
                            .findViewById(R2.Id.view_setting_icontext_SwitchButton_rightSwitchButton);
                    switchHolder.title = (TextView) convertView
                            .findViewById(R2.Id.view_setting_icontext_TextView_title);
                    switchHolder.summary = (TextView) convertView
                            .findViewById(R2.Id.view_setting_icontext_TextView_info);
                    switchHolder.bottomLine = (View) convertView
                            .findViewById(R2.Id.view_setting_item_View_bootomLine);
                    convertView.setTag(switchHolder);

                    // Alpha 80 out of 255 makes each switch track a translucent copy of the thumb
                    // color for the same state.
                    int opacity = 80;
                    // The thumb uses the theme accent color when checked and a fixed gray
                    // otherwise. These colors are set only when the view is inflated, so recycled
                    // switch rows keep the colors they were created with.
                    ColorStateList thumbColorStateList = new ColorStateList(
                            new int[][]{new int[]{android.R.attr.state_checked}, new int[]{-android.R.attr.state_checked}}, new int[]{
                            ThemeManager.getTheme().accentColor,
                            0xFFCCCCCC}
                    );
                    switchHolder.switchButton.setThumbColor(thumbColorStateList);

                    ColorStateList backColorStateList = new ColorStateList(
                            new int[][]{new int[]{android.R.attr.state_checked}, new int[]{-android.R.attr.state_checked}}, new int[]{
                            Color.argb(opacity, Color.red(ThemeManager.getTheme().accentColor), Color.green(ThemeManager.getTheme().accentColor), Color.blue(ThemeManager.getTheme().accentColor)),
                            Color.argb(opacity, Color.red(0xFFCCCCCC), Color.green(0xFFCCCCCC), Color.blue(0xFFCCCCCC))}
                    );
                    switchHolder.switchButton.setBackColor(backColorStateList);
                    break;
                // Radio (3) and check (4) rows share one layout and holder; the bind step picks
                // the glyph by type.
                case 3:
                case 4:
                    // Radio
                    checkHolder = new CheckHolder();
                    convertView = inflater.inflate(R2.Layout.view_setting_icontext_check_item, null);
                    checkHolder.icon = (ImageView) convertView
                            .findViewById(R2.Id.view_setting_icontext_ImageView_icon);
                    checkHolder.divider = (View) convertView
                            .findViewById(R2.Id.view_setting_icontext_View_line);
                    checkHolder.check = (IconFontTextView) convertView
                            .findViewById(R2.Id.view_setting_icontext_ImageView_check);
                    checkHolder.title = (TextView) convertView
                            .findViewById(R2.Id.view_setting_icontext_TextView_title);
                    checkHolder.bottomLine = (View) convertView
                            .findViewById(R2.Id.view_setting_item_View_bootomLine);
                    convertView.setTag(checkHolder);
                    // The check glyph is tinted with the accent color once, at creation.
                    checkHolder.check.setColorFilter(ThemeManager.getTheme().accentColor);
                    break;
            }
            // Applies the app font to the newly inflated tree; recycled views already carry it.
            FontUtils.applyFont(convertView);
        }

        // si is reused by the radio/check branch and by the alpha and listener calls at the end,
        // which run for every type.
        SettingItem2 si = items.get(position);
        switch (type) {
            case 0:
                // 空白
                BlankHolder blankHolder = (BlankHolder) convertView.getTag();
                SettingItem2 item = items.get(position);
                if (item.title != null) {
                    blankHolder.title.setText(item.title);
                } else {
                    blankHolder.title.setText("");
                }
                // visible controls only the bottom line, not the row; INVISIBLE hides the line but
                // keeps its space.
                if (item.visible) {
                    blankHolder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    blankHolder.bottomLine.setVisibility(View.INVISIBLE);
                }
                convertView.setClickable(false);
                break;
            case 1:
                // 图标和文字（无右边功能）
                IconHolder iconHolder = (IconHolder) convertView.getTag();
                // Type 1 is cast to ActionItem, so any item with type 1 must be an ActionItem or
                // this throws ClassCastException.
                ActionItem actionItem = (ActionItem) items.get(position);
                // With iconRes 0 or less, the icon becomes GONE and frees its space, while the
                // divider only turns INVISIBLE.
                if (actionItem.iconRes > 0) {
                    iconHolder.divider.setVisibility(View.VISIBLE);
                    iconHolder.icon.setVisibility(View.VISIBLE);
                    iconHolder.icon.setImageResource(actionItem.iconRes);
                } else {
                    iconHolder.divider.setVisibility(View.INVISIBLE);
                    iconHolder.icon.setVisibility(View.GONE);
                }
                // Every field is written on each bind, with empty text for null, because a
                // recycled view still shows the previous row's values.
                if (actionItem.title != null) {
                    iconHolder.title.setText(actionItem.title);
                } else {
                    iconHolder.title.setText("");
                }
                if (actionItem.summary != null) {
                    iconHolder.info.setText(actionItem.summary);
                } else {
                    iconHolder.info.setText("");
                }
                if (actionItem.visible) {
                    iconHolder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    iconHolder.bottomLine.setVisibility(View.INVISIBLE);
                }
                iconHolder.redDot.setVisibility(actionItem.showRedDot ? View.VISIBLE : View.GONE);
                // The item itself is the click listener, so a tap runs the base logging and then
                // the ActionItem callback.
                convertView.setOnClickListener(actionItem);
                convertView.setClickable(true);

                // The theme background and text color are reapplied on every bind, unlike the
                // switch and check tints, which are set only at inflate time.
                convertView.setBackgroundResource(ThemeManager.getTheme().commonSelectorRes);
                iconHolder.title.setTextColor(ThemeManager.getTheme().textColor);
                break;
            case 2:
                // 开关
                SwitchHolder switchHolder = (SwitchHolder) convertView.getTag();
                // Type 2 is cast to SwitchItem, so the type code and the subclass must agree.
                SwitchItem switchItem = (SwitchItem) items.get(position);
                if (switchItem.iconRes > 0) {
                    switchHolder.divider.setVisibility(View.VISIBLE);
                    switchHolder.icon.setVisibility(View.VISIBLE);
                    switchHolder.icon.setImageResource(switchItem.iconRes);
                } else {
                    switchHolder.divider.setVisibility(View.INVISIBLE);
                    switchHolder.icon.setVisibility(View.GONE);
                }
                if (switchItem.title != null) {
                    switchHolder.title.setText(switchItem.title);
                } else {
                    switchHolder.title.setText("");
                }
                if (switchItem.visible) {
                    switchHolder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    switchHolder.bottomLine.setVisibility(View.INVISIBLE);
                }
                // The attached listener may belong to the item this view showed before. Setting
                // the state while it is still attached would write that value into the wrong
                // SwitchItem and send an analytics event.
                switchHolder.switchButton
                        .setOnCheckedChangeListener(null); // 需要先刷为null，否则第一次就会执行
                switchHolder.switchButton
                        .setCheckedImmediately(switchItem.checked); // 设置状态
                switchHolder.switchButton
                        .setOnCheckedChangeListener(switchItem.checkedListener); // 再设置监听
                // The row itself is not clickable; only the switch button changes the state,
                // through checkedListener.
                convertView.setClickable(false);
                convertView.setBackgroundResource(ThemeManager.getTheme().commonSelectorRes);
                switchHolder.title.setTextColor(ThemeManager.getTheme().textColor);
                break;
            case 3:
            case 4:
                // 单选
                CheckHolder checkHolder = (CheckHolder) convertView.getTag();
                if (si.title != null) {
                    checkHolder.title.setText(si.title);
                } else {
                    checkHolder.title.setText("");
                }
                if (si.visible) {
                    checkHolder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    checkHolder.bottomLine.setVisibility(View.INVISIBLE);
                }
                if (type == 3) {
                    // Radio 单选框
                    RadioItem group = (RadioItem) si;
                    if (group.iconRes > 0) {
                        checkHolder.divider.setVisibility(View.VISIBLE);
                        checkHolder.icon.setVisibility(View.VISIBLE);
                        checkHolder.icon.setImageResource(group.iconRes);
                    } else {
                        checkHolder.divider.setVisibility(View.INVISIBLE);
                        checkHolder.icon.setVisibility(View.GONE);
                    }
                    // An unselected radio row hides the glyph but keeps its space, so the titles
                    // stay aligned.
                    if (group.selected) {
                        checkHolder.check
                                .setImageResource(R2.String.icon_check);
                        checkHolder.check.setVisibility(View.VISIBLE);
                    } else {
                        checkHolder.check.setVisibility(View.INVISIBLE);
                    }
                } else if (type == 4) {
                    // Check 选择框
                    CheckItem group = (CheckItem) si;
                    if (group.iconRes > 0) {
                        checkHolder.divider.setVisibility(View.VISIBLE);
                        checkHolder.icon.setVisibility(View.VISIBLE);
                        checkHolder.icon.setImageResource(group.iconRes);
                    } else {
                        checkHolder.divider.setVisibility(View.INVISIBLE);
                        checkHolder.icon.setVisibility(View.GONE);
                    }
                    // Check rows always show a glyph, either a checked box or an empty one.
                    checkHolder.check.setVisibility(View.VISIBLE);
                    if (group.checked) {
                        checkHolder.check
                                .setImageResource(R2.String.icon_check_square);
                    } else {
                        checkHolder.check
                                .setImageResource(R2.String.icon_square);
                    }
                }
                // RadioItem and CheckItem onClick only update item fields, so the row reflects the
                // change the next time getView binds it.
                convertView.setOnClickListener(si);
                convertView.setClickable(true);
                convertView.setBackgroundResource(ThemeManager.getTheme().commonSelectorRes);
                checkHolder.title.setTextColor(ThemeManager.getTheme().textColor);
                break;
        }
        // Alpha and both listeners are set for every type, including null values, so a recycled
        // view drops the listeners of the row it showed before.
        convertView.setAlpha(si.alpha);
        convertView.setOnLongClickListener(si.longClickListener);
        convertView.setOnTouchListener(si.touchListener);
        return convertView;
    }

    /**
     * Lookups cached in the tag of a type 1 row.
     */
    static class IconHolder {
        ImageView icon;
        View divider;
        IconFontTextView rightIcon;
        TextView title;
        TextView info;
        View bottomLine;
        View redDot;
    }

    /**
     * Lookups cached in the tag of a type 2 row.
     */
    static class SwitchHolder {
        ImageView icon;
        View divider;
        SwitchButton switchButton;
        TextView title;
        TextView summary;
        View bottomLine;
    }

    /**
     * Lookups cached in the tag of a type 3 or type 4 row.
     */
    static class CheckHolder {
        ImageView icon;
        View divider;
        IconFontTextView check;
        TextView title;
        View bottomLine;
    }

    /**
     * Lookups cached in the tag of a type 0 row.
     */
    static class BlankHolder {
        TextView title;
        View bottomLine;
    }
}
