/*
 * ScrollView that sets its edge glow to the current theme's mainMode color once, in every
 * constructor. The context argument to applyTheme is not used.
 */
package com.z28j.mango.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ViewUtils;

public class BaseScrollView extends ScrollView {

  public BaseScrollView(Context context) {
    super(context, null);
    applyTheme(context);
  }

  public BaseScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyTheme(context);
  }

  public BaseScrollView(Context context,
      AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyTheme(context);
  }

  private void applyTheme(Context context) {
    ViewUtils.setEdgeGlowColor(this, ThemeManager.getTheme().mainMode);
  }

}
