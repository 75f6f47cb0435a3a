/*
 * Shows the web apps of one category in a list and lets the user open or subscribe to each one.
 * The app list comes from a JSON string looked up by category id through I18nUtils. A
 * TaskScheduler task parses it, flags each app's subscribed state from WebAppSubscriptionManager
 * and filters it through BlackListChecker before it reaches WebAppAdapter. setCategory sets the
 * title and starts that load once the adapter exists, and each online config change event starts
 * it again. Subscribing stores the app in the subscription database. Tapping an app opens its URL
 * in a tab, through the host's link dispatcher, or in a new SingleWebFragment.
 */
package com.z28j.feel.webapp;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.z28j.common.BlackListChecker;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.garralia.feel.UrlOpener;
import com.app.feel.webview.SingleWebFragment;
import com.z28j.gson.model.WebAppCategoryInfo;
import com.z28j.gson.model.WebAppInfo;
import com.z28j.mango.base.BaseListView;
import com.z28j.mango.config.ColorPalette;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WebAppListFragment extends PageFragment {

  private ListView listView;
  private WebAppAdapter adapter;

  private WebAppCategoryInfo category = null;
  /**
   * When true, tapping an app opens its URL in a tab and closes this page instead of opening it
   * inside the app.
   */
  public boolean opensExternally = false;

  private EventListener configChangeListener = new EventListener() {
    @Override
    public void onEvent(String type, Object data) {
      if (type.equals("EVENT_ONLINE_CONFIG_CHANGE")) {
        titleOrDefault();
      }
    }
  };

  /**
   * Loads the list for the current category. compute returns null when there is no category or id,
   * when the looked-up string is empty, or when parsing throws; onResult then leaves the displayed
   * list unchanged.
   */
  private void titleOrDefault() {
    TaskScheduler.submit(new Task() {
      @Override
      public Object compute() {
        String mapper = "";
        if (category != null && category.id != null) {
          mapper = I18nUtils.getString(category.id);
        } else {
          return null;
        }
        if (!TextUtils.isEmpty(mapper)) {
          try {
            List<WebAppInfo> infos = JsonUtils.fromJsonType(mapper,
                new TypeToken<List<WebAppInfo>>(){}.getType());
            // Checks each app against the stored subscription ids, so the adapter shows the right
            // button state for apps that are already subscribed.
            Set<String> subscribed = WebAppSubscriptionManager.getInstance().getSubscribedIds();
            for (WebAppInfo info : infos) {
              if (subscribed.contains(info.id)) {
                info.isSub = true;
              } else {
                info.isSub = false;
              }
            }

            // Leave out apps that are blacklisted
            List<WebAppInfo> result = new ArrayList<WebAppInfo>();
            for (WebAppInfo info : infos) {
              if (!BlackListChecker.isBlackListedKey(getHostActivity(), info.id, true)) {
                result.add(info);
              }
            }
            return result;
          } catch (Throwable e) {
            LogUtils.logException(e);
          }
        }
        return null;
      }

      @Override
      public void onResult(Object data) {
        if (data != null) {
          adapter.setItems((List<WebAppInfo>) data);
          adapter.notifyDataSetChanged();
          setShadowShown(true);
        }
      }
    });
  }


  @Override
  public void onViewReady() {
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    listView = new BaseListView(getHostActivity());
    adapter = new WebAppAdapter(inflater);
    listView.setDividerHeight(1);
    listView.setDivider(new ColorDrawable(ColorPalette.colorShadow));
    listView.setSelector(R.color.b2);
    listView.setPadding(DisplayUtils.dpToPx(5.0F), DisplayUtils.dpToPx(5.0F),
        DisplayUtils.dpToPx(5.0F), DisplayUtils.dpToPx(5.0F));
    listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    adapter.setListener(new WebAppAdapter.OnItemActionListener() {
      @Override
      public void onSubscribe(Object item, int position) {
        if (item != null && category != null) {
          final WebAppInfo app = (WebAppInfo) item;
          // The app is marked before the database write, so the next redraw already shows it as
          // subscribed. compute stores the row and sets the manager's loaded flag, and onResult
          // redraws the list.
          app.isSub = true;

          TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
              WebAppSubscriptionManager.getInstance().insertApp(category.id, app);
              WebAppSubscriptionManager.getInstance().setLoaded(true);
              return null;
            }

            @Override
            public void onResult(Object result) {
              adapter.notifyDataSetChanged();
            }
          });

          AnalyticsUtils.newEvent("SubscribWebApp").addParam("m_id", app.id).addParam("name", app.name)
          .send();
        }

      }

      @Override
      public void onItemClick(Object item, int position) {
        if (item != null && category != null) {
          WebAppInfo app = (WebAppInfo) item;

          if (opensExternally) {
            UrlOpener.openUrlInTab(AppContext.getCurrentActivity(), app.url, false, true);
            exitPage();
          } else {
            // The cast assumes the host is a HomeActivity. When its link dispatcher handles the
            // URL, nothing more is done here.
            HomeActivity act = (HomeActivity) getHostActivity();
            if (act != null && act.getLinkDispatcher().dispatch(app.url)) {
              return;
            }

            // Fallback: opens the URL in a new page. The page is titled with the app name rather
            // than the title of the loaded web page.
            SingleWebFragment frag = new SingleWebFragment();
            frag.loadUrl(app.url);
            frag.setTitle(app.name);
            frag.setUseWebTitle(false);
            pushPage(frag);
          }
        }
      }
    });


    listView.setAdapter(adapter);
    setActionBarShown(true, 100L);
    // Applies a category that was set before this view existed, because setCategory skips the
    // title and the load while the adapter is null.
    setCategory(category);

    EventBus.getInstance().subscribe("EVENT_ONLINE_CONFIG_CHANGE",
      configChangeListener);

    return listView;
  }

  @Override
  protected String getDefaultTitle() {
    return "WebAppFragment";
  }

  /**
   * Can be called before or after the view is created; before creation it only stores the
   * category. A missing category or name gives an empty title.
   */
  public void setCategory(WebAppCategoryInfo category) {
    this.category = category;

    if (adapter != null) {
      setTitle(this.category != null && this.category.name != null ? this.category.name : "");

      titleOrDefault();
    }
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
