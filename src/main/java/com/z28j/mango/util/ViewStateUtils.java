/*
 * Walks view trees recursively to set text color, enabled and clickable state, or visibility by
 * id.
 */
package com.z28j.mango.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

public class ViewStateUtils {

  /**
   * Only leaf views are colored, and a ViewGroup itself is never changed; since Button and
   * EditText extend TextView, the check comes down to any TextView leaf.
   */
  public static void setTextColorRecursive(View v, int color) {
    if (v instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) v;
      for (int i = 0; i < vg.getChildCount(); i++) {
        setTextColorRecursive(vg.getChildAt(i), color);
      }
    } else {
      if (v instanceof TextView || v instanceof Button || v instanceof EditText) {
        TextView tv = (TextView) v;
        tv.setTextColor(color);
      }
    }
  }
  
  /**
   * Sets the root and every descendant, except that Spinner and ListView children are toggled
   * themselves but not descended into.
   */
  public static void setEnabledRecursive(View v, boolean enable) {
    v.setEnabled(enable);
    v.setClickable(enable);

    if (v instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) v;
      for (int i = 0; i < vg.getChildCount(); i++) {
        View child = vg.getChildAt(i);
        if (child instanceof ViewGroup) {
          if (child instanceof Spinner || child instanceof ListView) {
            child.setClickable(enable);
            child.setEnabled(enable);
          } else {
            setEnabledRecursive(child, enable);
          }
        } else {
          child.setEnabled(enable);
          child.setClickable(enable);
        }
      }
    }
  }
  
  /**
   * Each ViewGroup in the tree runs its own findViewById, so the first match under every nested
   * group is updated. This reaches several views that share the id in different branches, and the
   * same view may be set more than once.
   */
  public static void setVisibilityById(ViewGroup parent, int id, int visibility) {
    if (parent == null) {
      return;
    }
    View view = parent.findViewById(id);
    if (view != null) {
      view.setVisibility(visibility);
    }
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);
      if (child instanceof ViewGroup) {
        setVisibilityById((ViewGroup) child, id, visibility);
      }
    }
  }

}
