/*
 * Fragment base that wraps a subclass's content view in a RelativeLayout with an optional top view
 * and an optional bottom view, then applies font, top padding and theme. Subclasses supply the
 * content through createContentView and the extra views through createTopView and
 * createBottomView. onViewReady runs once the host activity is created. Before onCreateView has
 * run, the lookup and color helpers do nothing or return null.
 */
package com.z28j.mango.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.z28j.mango.R2;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.ViewUtils;

public abstract class BaseFragment extends Fragment {
  protected final String tag = getClass().getSimpleName();
  private View rootView;
  private View wrapperView;
  /**
   * Stays null unless createBottomView returns a view, which makes showBottomView and
   * hideBottomView no-ops.
   */
  private View bottomView;

  /**
   * Set true in onActivityCreated just before onViewReady runs.
   */
  protected boolean viewCreated = false;

  public void showBottomView() {
    if (null != bottomView)
      ViewUtils.fadeInDuration(bottomView, R2.AnimTransition.dialog_open_in);
  }

  public void updateTopPadding() {
    if (null != wrapperView) {
      // hasStatusBarPadding returns false by default, so the wrapper gets 44dp of top padding; a
      // subclass returning true gets 0.
      int topOffset = hasStatusBarPadding() ? 0 : DisplayUtils.dpToPx(44.0F);
      wrapperView.setPadding(0, topOffset, 0, 0);
    }
  }

  public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

  public <T extends View> T findChildView(View view, int resId) {
    if (null != view)
      return view.findViewById(resId);
    return null;
  }

  public void applyTheme(ThemeColors theme) {
    if (null != wrapperView) {
      wrapperView.setBackgroundColor(theme.whiteColor);
    }
  }

  /**
   * Searches only the content view, so ids inside the top or bottom view are not found here.
   */
  public <T extends View> T findViewById(int resId) {
    if (null != rootView)
      return rootView.findViewById(resId);
    return null;
  }

  public void onViewReady() {

  }

  protected View createBottomView() {
    return null;
  }

  public void setWrapperColor(int color) {
    if (null != wrapperView)
      wrapperView.setBackgroundColor(color);
  }

  protected View createTopView() {
    return null;
  }

  public void setRootColor(int color) {
    if (null != rootView)
      rootView.setBackgroundColor(color);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    viewCreated = true;
    onViewReady();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = createContentView(inflater, container, savedInstanceState);
    // The font pass covers only the content view; the top and bottom views are added afterwards
    // without it.
    FontUtils.applyFont(rootView);
    RelativeLayout wrapperLayout = new RelativeLayout(getActivity());
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    View topView = createTopView();

    // This view is pinned to the parent's bottom and the content sits above it.
    if (null != topView) {
      topView.setId(ViewUtils.generateId());
      RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      wrapperLayout.addView(topView, headerLayoutParams);
      lp.addRule(RelativeLayout.ABOVE, topView.getId());
    }

    wrapperLayout.addView(rootView, lp);
    bottomView = createBottomView();
    // The bottom view is pinned to the bottom without constraining the content, so it overlays the
    // content's lower part. Making it clickable keeps taps on it from reaching the views
    // underneath.
    if (null != bottomView) {
      RelativeLayout.LayoutParams bomViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      bomViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      wrapperLayout.addView(bottomView, bomViewLayoutParams);
      bottomView.setClickable(true);
    }
    wrapperView = wrapperLayout;
    // Padding and theme are applied only after wrapperView is assigned, because both check it for
    // null.
    updateTopPadding();
    applyTheme(ThemeManager.getTheme());
    return wrapperView;
  }

  public boolean hasStatusBarPadding() {
    return false;
  }

  public Activity getHostActivity() {
    Activity activity = getActivity();
    if (null != activity)
      return activity;
    // When the fragment is detached, getActivity returns null, so this falls back to the activity
    // AppContext last recorded.
    return AppContext.getCurrentActivity();
  }

  public View getRootView() {
    return rootView;
  }

  public void hideBottomView() {
    if (null != bottomView)
      ViewUtils.fadeOutDuration(bottomView, R2.AnimTransition.dialog_close_out);
  }

}
