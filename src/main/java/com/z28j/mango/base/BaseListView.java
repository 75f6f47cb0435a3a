/*
 * ListView that styles itself at construction with a 1-pixel divider in ColorPalette.colorShadow,
 * a transparent selector and an edge glow in the current theme's mainMode color. Later theme
 * changes do not restyle it.
 */
package com.z28j.mango.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.z28j.mango.R2;
import com.z28j.mango.config.ColorPalette;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ViewUtils;

public class BaseListView extends ListView {

  public BaseListView(Context context) {
    super(context, null);
    setupListStyle(context);
  }

  public BaseListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupListStyle(context);
  }

  public BaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupListStyle(context);
  }

  public BaseListView(Context context,
      View header, Object footer,
      boolean isSelectable) {
    super(context);
    // footer is passed as the header's data object, and the header is added before the style is
    // applied.
    this.addHeaderView(header, footer, isSelectable);
    setupListStyle(context);
  }

  private void setupListStyle(Context context) {
    setDivider(new ColorDrawable(ColorPalette.colorShadow));
    setDividerHeight(1);
    setSelector(R2.Color2.transparent);
    ViewUtils.setEdgeGlowColor(this, ThemeManager.getTheme().mainMode);
  }

}
