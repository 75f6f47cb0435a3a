/*
 * Shows a list of menu items as a popup near a given point, optionally picking a position that
 * keeps it on screen. The constructor computes the origin with computeX and computeY before
 * handing it to ItemGroup; computeY sizes the popup with totalHeight, which sums each item's
 * getHeight. show2 binds every item's dismissAction to the new popup so a click on any item closes
 * it.
 */
package com.z28j.mango.view.popup;

import android.content.Context;

import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.view.row.ItemGroup;

import java.util.ArrayList;
import java.util.List;

public class ActionPopup extends ItemGroup {

    private static final int popupWidth = DisplayUtils.dpToPx(130f);
    private static final int margin = DisplayUtils.dpToPx(20f);

    public ActionPopup(Context context, int x, int y,
                       List<MenuItem2> items, boolean avoidScreen) {
        super(context, true, computeX(x, avoidScreen), computeY(y, items, avoidScreen));
    }

    /**
     * Opens just below y, shifted up 10dp, when it fits above the bottom 10dp; otherwise opens
     * above y, clamped to at least 10dp from the top. Example at 3x density, screen height 2160,
     * two IconItems: totalHeight is 90+144+144=378, and y=2000 gives 2378>2130, so top is
     * 2000-378-30=1592.
     */
    private static int computeY(int y, List<MenuItem2> items, boolean avoidScreen) {
        if (!avoidScreen) {
            return y;
        }

        int totalHeight = totalHeight(items);
        if (y + totalHeight > DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(10f)) {
            int top = y - totalHeight - DisplayUtils.dpToPx(10f);
            return top < DisplayUtils.dpToPx(10f) ? DisplayUtils.dpToPx(10f) : top;
        } else {
            return y - DisplayUtils.dpToPx(10f);
        }
    }

    /**
     * Places the popup 20dp right of x, or flips it to the left when its right edge would pass the
     * screen width minus 10dp. Example at 3x density, width 1080: x=700 gives
     * 700+60+390=1150>1050, so 700-60-390=250; x=300 gives 360.
     */
    private static int computeX(int x, boolean avoidScreen) {
        if (!avoidScreen) {
            return x;
        }

        if (x + margin + popupWidth > DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(10f)) {
            return x - margin - popupWidth;
        } else {
            return x + margin;
        }
    }

    /**
     * Starts from a fixed 30dp and adds each item's getHeight as returned.
     */
    public static int totalHeight(List<MenuItem2> items) {
        int totalHeight = DisplayUtils.dpToPx(30f);
        for (MenuItem2 item : items) {
            totalHeight += item.getHeight();
        }

        return totalHeight;
    }

    /**
     * Always asks for on-screen placement.
     */
    public static void show4(Context context, int x, int y, List<MenuItem2> items) {
        show2(context, x, y, true, items);
    }

    public static void show3(Context context, int x, int y, MenuItem2... items) {
        List<MenuItem2> list = new ArrayList<>();
        for (MenuItem2 item : items) {
            list.add(item);
        }
        show4(context, x, y, list);
    }

    /**
     * A null context, a null list or an empty list shows nothing. Each item's dismissAction is
     * overwritten with this popup, so an item reused in a later popup closes only the latest one.
     */
    public static void show2(Context context, int x, int y,
                             boolean avoidScreen, final List<MenuItem2> items) {
        if (items == null || context == null) {
            return;
        }
        int itemSize = items.size();
        if (itemSize == 0) {
            return;
        }

        final ActionPopup popup = new ActionPopup(context, x, y, items, avoidScreen);
        for (MenuItem2 item : items) {
            item.dismissAction = new Runnable() {
                @Override
                public void run() {
                    popup.dismiss();
                }
            };
            popup.addItem(item);
        }
        popup.show();
    }
}
