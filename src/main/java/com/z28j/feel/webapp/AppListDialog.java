/*
 * Lists every launchable app in a scrolling list inside a choose-list dialog. Each app becomes a
 * type-0 ShareItem. A tap turns the item into a launch intent, hands it to the listener and closes
 * the dialog. Dismissing the dialog also drops the listener, so nothing reaches it afterwards.
 */
package com.z28j.feel.webapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garralia.feel.R;
import com.z28j.mango.base.BaseListView;
import com.z28j.mango.dialog.ChooseListDialog;
import com.z28j.mango.share.MoreShareItemAdapter;
import com.z28j.mango.share.ShareItem;
import com.z28j.mango.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class AppListDialog extends ChooseListDialog {
    private OnIconPickedListener listener;
    private MoreShareItemAdapter adapter;
    private BaseListView listView;

    public AppListDialog(Context context, OnIconPickedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        setTitle(R.string.e9);

        List<PackageUtils.AppInfo2> appInfos = AppLauncher.getLaunchableApps();

        listContainer.setPadding(0, 0, 0, 0);

        listView = new BaseListView(getContext());
        listView.setDivider(new ColorDrawable(Color.parseColor("#20000000")));
        listView.setBackgroundResource(R.color.b2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Past 6 apps, the list is capped at 300 dp, converted to pixels by the screen density.
        // For example, a density of 2.0 gives 600 px. Shorter lists wrap their content.
        if (appInfos.size() > 6) {
            lp.height = (int) (300 * getContext().getResources().getDisplayMetrics().density);
        }
        addView(listView, lp);

        adapter = new MoreShareItemAdapter();

        ArrayList<ShareItem> list = new ArrayList<ShareItem>();
        for (PackageUtils.AppInfo2 appInfo2 : appInfos) {
            // Every row is created with type 0, the only type the click handler acts on.
            list.add(new ShareItem(0, appInfo2, null));
        }
        listView.setAdapter(adapter);
        adapter.setItemList(list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareItem item = (ShareItem) adapter.getItem(position);
                switch (item.type) {
                    case 0: {
                        Intent intent = AppLauncher.getLaunchIntent(item.appInfo);
                        if (listener != null) {
                            listener.onIntentPicked(intent);
                        }
                    } break;
                }
                // The dialog is dismissed after any tap, including a tap on an item type the
                // switch does not handle.
                dismiss();
            }
        });
    }

    /**
     * The listener is released after the base dismiss, so later clicks or stray callbacks cannot
     * reach it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        listener = null;
    }
}
