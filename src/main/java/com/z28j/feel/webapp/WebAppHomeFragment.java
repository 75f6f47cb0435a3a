/*
 * Top page of the web app section. It shows a CategoryListView and a right-hand action button that
 * pushes MakeWebAppFragment. Tapping a category that has an id pushes a WebAppListFragment for
 * that category and logs a ClickWebAppCategory event with the category's position and id. Tapping
 * a URL opens it and closes this page.
 */
package com.z28j.feel.webapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garralia.feel.R;
import com.garralia.feel.UrlOpener;
import com.z28j.gson.model.WebAppCategoryInfo;
import com.z28j.mango.frame.ActionButton;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.views.CategoryListView;

public class WebAppHomeFragment extends PageFragment {

  @Override
  public void onViewReady() {
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    LinearLayout container2 = new LinearLayout(getHostActivity());
    container2.setOrientation(LinearLayout.VERTICAL);
    final CategoryListView view = new CategoryListView(getHostActivity(), false);

    container2.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    setTitleResId(R.string.jl);
    ActionButton btn = new ActionButton(R.string.n2,
        DisplayUtils.dpToPx(11.0F), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pushPage(new MakeWebAppFragment());
      }
    });
    setRightButton(btn);

    view.listener = new CategoryListView.CategoryListener() {
      @Override
      public void onUrlClick(final String url) {
        // Opens the URL in the activity current at tap time, then leaves this page.
        UrlOpener.openUrl(AppContext.getCurrentActivity(), url, false);
        exitPage();
      }

      @Override
      public void onCategoryClick(WebAppCategoryInfo category, int position) {
        // A category with no id is ignored: nothing is pushed and nothing is logged.
        if (category != null && category.id != null) {
          WebAppListFragment frag = new WebAppListFragment();
          frag.setCategory(category);
          pushPage(frag);

          // The position is sent as a decimal string.
          AnalyticsUtils.newEvent("ClickWebAppCategory").addParam("index", position + "")
          .addParam("m_id", category.id).send();
        }

      }
    };
    view.loadCategories(true);

    return container2;
  }

  @Override
  protected String getDefaultTitle() {
    return "WebAppHomeFragment";
  }

}
