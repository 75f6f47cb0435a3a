/*
 * Builds a bar with two square icon buttons, pinned to its left and right edges, each showing a
 * white icon over a partly transparent background. The constructor creates both buttons and then
 * tints their backgrounds from the current theme. applyTheme can be called again later to retint
 * both buttons, and the two visibility setters show or hide each button on its own.
 */
package com.meltera.webtab;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.garralia.feel.R;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

public class NavBarLayout  extends FrameLayout {

    /**
     * Side length in pixels of each button (48 dp), used as both width and height and reported by
     * getNavCellWidth so callers can size content around the buttons.
     */
    final int cellSize = DisplayUtils.dpToPx(48);
    private IconFontTextView leftButton;
    private IconFontTextView rightButton;

    public NavBarLayout(Context context) {
        super(context);
        setupButtons(context);
    }

    private void setupButtons(Context context) {
        // 12 dp of padding on every side leaves the icon a 24 dp area inside the 48 dp cell.
        int padding = DisplayUtils.dpToPx(12);
        leftButton = new IconFontTextView(context);
        leftButton.setBackgroundResource(R.drawable.j);
        leftButton.setImageResource(R.string.ly);
        leftButton.setColorFilter(Color.WHITE);
        leftButton.setIconSize(22);
        leftButton.setPadding(padding, padding, padding, padding);
        // Each button gets its own LayoutParams object, and gravity decides which edge of the
        // frame it sits on.
        LayoutParams lp = new LayoutParams(cellSize, cellSize);
        lp.gravity = Gravity.LEFT;
        ViewUtils.setElevationCompat(leftButton, DisplayUtils.dpToPx(4));
        // 204 of 255 makes the background about 80% opaque, so content behind the bar shows
        // through slightly.
        leftButton.getBackground().setAlpha(204);
        addView(leftButton, lp);

        rightButton = new IconFontTextView(context);
        rightButton.setBackgroundResource(R.drawable.k);
        rightButton.setImageResource(R.string.lz);
        rightButton.setColorFilter(Color.WHITE);
        rightButton.setIconSize(22);
        rightButton.setPadding(padding, padding, padding, padding);
        lp = new LayoutParams(cellSize, cellSize);
        lp.gravity = Gravity.RIGHT;
        ViewUtils.setElevationCompat(rightButton, DisplayUtils.dpToPx(4));
        rightButton.getBackground().setAlpha(204);
        addView(rightButton, lp);

        // This must run after both buttons exist, because applyTheme reads both of their
        // backgrounds without a null check.
        applyTheme(ThemeManager.getTheme());
    }

    public void applyTheme(ThemeColors theme) {
        // Only the background drawables are tinted; the icons keep the white color filter set in
        // setupButtons.
        ViewUtils.setDrawableTint(leftButton.getBackground(), theme.mainMode);
        ViewUtils.setDrawableTint(rightButton.getBackground(), theme.mainMode);
    }

    /**
     * Returns the int pixel size widened to float.
     */
    public float getNavCellWidth() {
        return cellSize;
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and passes it straight
     * through.
     */
    public void setLeftVisible(int visible) {
        leftButton.setVisibility(visible);
    }

    public void setRightVisible(int visible) {
        rightButton.setVisibility(visible);
    }
}
