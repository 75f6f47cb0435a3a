/*
 * Offers a four-column grid of suggested apps plus a final "more" entry. A background task fills
 * the grid from a configured list, matching each entry with an installed app where possible.
 * Tapping an installed app sends its launch intent to the listener. Tapping a missing app asks
 * whether to open a store or web page. The "more" entry opens AppListDialog with the same
 * listener. In a channel where PackageUtils.isChannel30190() is true, show goes straight to
 * AppListDialog and the grid is never displayed.
 */
package com.z28j.feel.webapp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garralia.feel.R;
import com.app.feel.webview.SingleWebFragment;
import com.z28j.gson.model.AppInfo;
import com.z28j.gson.model.IconPickerConfig;
import com.z28j.mango.dialog.ChooseListDialog;
import com.z28j.mango.share.ShareHelper;
import com.z28j.mango.share.ShareItem;
import com.z28j.mango.share.ShareItemAdapter;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.view.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class IconPickerDialog extends ChooseListDialog {
    private OnIconPickedListener listener;
    private GridView gridView;
    private ShareItemAdapter adapter;

    public IconPickerDialog(Context context, OnIconPickedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        setTitle(R.string.e9);

        gridView = new GridView(getContext());
        gridView.setNumColumns(4);
        gridView.setSelector(R.color.b2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(gridView, lp);

        adapter = new ShareItemAdapter();
        gridView.setAdapter(adapter);
        // The installed-app list is read on the calling thread before the task starts, and the
        // task captures it as a final variable.
        final List<PackageUtils.AppInfo2> appInfos = AppLauncher.getLaunchableApps();
        // Runs with lifecycleHook as its token. Until onResult delivers the list, the grid stays
        // empty.
        TaskScheduler.executeWithToken(lifecycleHook, new Task() {
                @Override
                public Object compute() {
                    ArrayList<ShareItem> list = new ArrayList<ShareItem>();
                    // A missing config, or one without appInfos, gives a grid with only the "more"
                    // entry.
                    IconPickerConfig config = I18nUtils.getObject("root/half_year_update/icon_picker_config", IconPickerConfig.class);
                    if (config != null && config.appInfos != null) {
                        for (AppInfo appInfo : config.appInfos) {
                            // Starts from an entry built from the config's package, launcher class
                            // and name; the loop below may replace it with the matching installed
                            // entry.
                            PackageUtils.AppInfo2 appInfo2 = new PackageUtils.AppInfo2(null, appInfo.pkgName, appInfo.launcherClassName, appInfo.name);
                            // Prefer the installed app entry with the same package name
                            if (appInfos != null) {
                                for (PackageUtils.AppInfo2 installed : appInfos) {
                                    if (StringUtils.isEqual(installed.packageName, appInfo.pkgName)) {
                                        appInfo2 = installed;
                                        break;
                                    }
                                }
                            }
                            // The config's icon URL is used for the icon. The app store URL is
                            // stored in tag for the not-installed prompt.
                            ShareItem item = new ShareItem(0, appInfo2, appInfo.iconUrl);
                            item.tag = appInfo.appStoreUrl;
                            list.add(item);
                        }
                    }
                    // The type-1 "more" entry is always added last, after the configured apps.
                    list.add(new ShareItem(1, new PackageUtils.AppInfo2(null, null, null, ResourceUtils.getString2(R.string.d0)), ShareHelper.iconMore));
                    return list;
                }

                @Override
                public void onResult(Object ret) {
                    super.onResult(ret);
                    // A null result leaves the adapter's current list unchanged.
                    if (ret == null) {
                        return;
                    }
                    ArrayList<ShareItem> list = (ArrayList<ShareItem>) ret;
                    adapter.setItemList(list);
                }
            });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ShareItem item = (ShareItem) adapter.getItem(position);
                switch (item.type) {
                    case 0: {
                        // The install check runs at tap time, not when the grid was built, so an
                        // app installed since then launches directly.
                        if (PackageUtils.checkInstalled(item.appInfo.packageName)) {
                            Intent intent = AppLauncher.getLaunchIntent(item.appInfo);
                            if (listener != null) {
                                listener.onIntentPicked(intent);
                            } else {
                                // Without a listener, the picker stays open and the intent is
                                // dropped.
                                return;
                            }
                        } else {
                            // For an app that is not installed, a message dialog opens; the method
                            // returns below without dismissing, so the picker stays under the
                            // prompt.
                            final MessageDialog dialog = new MessageDialog(getContext());
                            dialog.setTitle(R.string.ga);
                            dialog.setContent(ResourceUtils.getString2(R.string.gh));
                            dialog.setLeftButton(ResourceUtils.getString2(R.string.in), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setRightButton(ResourceUtils.getString2(R.string.q6), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // dismiss here closes the picker, not the message dialog. An
                                    // empty tag opens the market for the package. Otherwise the
                                    // tag URL is loaded in a SingleWebFragment for the listener,
                                    // and when there is no listener the picker stays open.
                                    if (TextUtils.isEmpty(item.tag)) {
                                        PackageUtils.openMarket(item.appInfo.packageName);
                                        dismiss();
                                    } else if (listener != null) {
                                        SingleWebFragment fragment = new SingleWebFragment();
                                        fragment.loadUrl(item.tag);
                                        listener.onPageRequested(fragment);
                                        dismiss();
                                    }
                                    // The message dialog closes on every right-button tap,
                                    // whichever branch ran.
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            return;
                        }
                    } break;
                    case 1: {
                        if (AppContext.getCurrentActivity() != null) {
                            // The listener is handed to AppListDialog before the dismiss below
                            // nulls the picker's own reference, so the new dialog keeps a working
                            // listener.
                            AppListDialog appListDialog = new AppListDialog(AppContext.getCurrentActivity(), listener);
                            appListDialog.setTitle(R.string.e9);
                            appListDialog.show();
                        } else {
                            return;
                        }
                    } break;
                // Unknown item types do nothing and leave the picker open.
                default:
                    return;
                }
                // Reached only after a launch intent was delivered or AppListDialog was opened.
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        listener = null;
    }

    /**
     * If isChannel30190() is true but there is no current activity, nothing is shown at all.
     */
    @Override
    public void show() {
        if (PackageUtils.isChannel30190()) {
            if (AppContext.getCurrentActivity() != null) {
                AppListDialog appListDialog = new AppListDialog(AppContext.getCurrentActivity(), listener);
                appListDialog.setTitle(R.string.e9);
                appListDialog.show();
            }
        } else {
            super.show();
        }
    }
}
