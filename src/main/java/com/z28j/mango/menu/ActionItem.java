/*
 * Describes one action button as an icon style, an optional label, a click listener, an id and a
 * badge limit, which ActionItemView reads when the item is bound. createForType builds preset
 * items from integer type codes.
 */
package com.z28j.mango.menu;

import android.view.View;

import com.z28j.mango.R;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.view.ImageStyle;

public class ActionItem {

    public ImageStyle icon;
    public String label;
    public View.OnClickListener listener;
    /**
     * Neither constructor sets this, so it stays 0 unless a caller assigns it; ActionBarView
     * matches items by this value.
     */
    public long id;
    /**
     * A value of 0 or less means no limit; when positive, ActionItemView disables itself once its
     * count exceeds this value.
     */
    public int badgeCount = 0;

    public ActionItem(ImageStyle icon, String label, View.OnClickListener listener) {
        this.icon = icon;
        this.label = label;
        this.listener = listener;
    }

    /**
     * Returns this, so it can be chained onto createForType or the constructor.
     */
    public ActionItem setBadgeCount(int count) {
        badgeCount = count;
        return this;
    }

    /**
     * Maps a type code to an icon resource, a label and an int that ActionItemView reads as
     * icon.colorFilter, where 0 means use the theme's main color.
     */
    public static ActionItem createForType(int type, View.OnClickListener onClick) {
        int stringRes = 0;
        int colorFilter;
        String label;
        switch (type) {
            case 3:
                stringRes = R.string.icon_share_2;
                label = ResourceUtils.getString(R.string.Share);
                colorFilter = DisplayUtils.dpToPx(2.0F);
                break;
            case 8:
                stringRes = R.string.icon_check;
                label = ResourceUtils.getString(R.string.select_all);
                colorFilter = DisplayUtils.dpToPx(0.0F);
                break;
            case 6:
                stringRes = R.string.icon_check;
                label = ResourceUtils.getString(R.string.Menu_Done);
                colorFilter = DisplayUtils.dpToPx(0.0F);
                break;
            case 1:
                stringRes = R.string.icon_trash_2;
                label = ResourceUtils.getString(R.string.Delete);
                colorFilter = DisplayUtils.dpToPx(2.0F);
                break;
            case 2:
                stringRes = R.string.icon_edit;
                label = ResourceUtils.getString(R.string.Edit);
                colorFilter = DisplayUtils.dpToPx(2.0F);
                break;
            case 7:
                stringRes = R.string.icon_power;
                label = ResourceUtils.getString(R.string.Quit);
                colorFilter = DisplayUtils.dpToPx(2.0F);
                break;
            // Unknown codes give icon resource 0, a null label (which ActionItemView hides) and
            // filter 0.
            default:
                label = null;
                colorFilter = 0;
                break;
        }
        return new ActionItem(new ImageStyle(stringRes, colorFilter), label, onClick);
    }
}
