/*
 * Shows every installed activity that accepts a send of the current content, most recently used
 * first, and shares to the tapped one. onContentReady queries targets for the MIME type from
 * refreshTitle, joins them with the usage times ShareHelper stored, sorts them and binds them to a
 * MoreShareItemAdapter. setShareContent must be called before the dialog is shown, because both
 * the MIME type and the click actions read its fields.
 */
package com.z28j.mango.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.z28j.mango.R;
import com.z28j.mango.base.BaseListView;
import com.z28j.mango.dialog.ChooseListDialog;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.PackageUtils.AppInfo2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class RecentShareDialog extends ChooseListDialog {

    private BaseListView listView;
    private MoreShareItemAdapter adapter;
    private String shareText;
    private File shareFile;

    public RecentShareDialog(Context context) {
        super(context);
    }

    private String refreshTitle() {

        if (shareFile != null) {
            return "image/*";
        }
        else {
            return "text/plain";
        }
    }

    public RecentShareDialog setShareContent(String text, File file) {

        shareText = text;
        shareFile = file;
        return this;
    }

    @Override
    public void onContentReady() {

        super.onContentReady();

        final List<AppInfo2> appInfos = ShareHelper.queryShareApps(refreshTitle());

        listContainer.setPadding(0, 0, 0, 0);
        listView = new BaseListView(getContext());
        listView.setDivider(new ColorDrawable(Color.parseColor("#20000000")));
        listView.setBackgroundResource(R.color.transparent);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // More than six targets get a fixed height of 300 dp so the list scrolls inside the
        // dialog, for example 600 px at density 2.0. Six or fewer wrap their content.
        if (appInfos.size() > 6) {
            lp.height = (int) (getContext().getResources().getDisplayMetrics().density * 300.0F);
        }
        addView(listView, lp);

        adapter = new MoreShareItemAdapter();
        List<ShareItem> items = new ArrayList<ShareItem>();

        Map<String, Long> recentApps = ShareHelper.loadShareUsage(refreshTitle());

        for (AppInfo2 app : appInfos) {
            ShareItem item = new ShareItem(0, app, null);
            if (recentApps != null) {
                // Usage times are keyed by package and class joined by an underscore, the same way
                // recordShareUsage writes them. Apps without an entry keep lastUsedTime 0 and sink
                // to the end.
                Long usageTime = recentApps.get(app.packageName + "_" + app.className);
                if (usageTime != null) {
                    item.lastUsedTime = usageTime;
                }
            }
            items.add(item);
        }

        // Most recently used apps first.
        Collections.sort(items, new Comparator<ShareItem>() {

            @Override
            public int compare(ShareItem lhs, ShareItem rhs) {
                // Sorts by time in descending order. Collections.sort is stable, so ties, such as
                // all never-used apps at 0, keep the order the query returned.
                if (lhs.lastUsedTime > rhs.lastUsedTime) {
                    return -1;
                }
                else if (lhs.lastUsedTime < rhs.lastUsedTime) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
        });

        listView.setAdapter(adapter);
        adapter.setItemList(items);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every item built above has type 0. Case 2 would copy the text and case 1 would
                // open the file share grid.
                final ShareItem item = (ShareItem) adapter.getItem(position);
                switch (item.type) {
                case 2: {
                    ClipboardUtils.copyToClipboard(shareText);
                    break;
                }
                case 0: {
                    ShareHelper.shareToApp(item.appInfo, shareText, shareFile);

                    // Cache the app icon and record usage data
                    AppContext.postToUiDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Runs one second later under the same MIME type key. As a result, the
                            // next grid shows this app as its last-used entry and the next list
                            // sorts it first.
                            ShareHelper.cacheShareAppIcon(item.appInfo, refreshTitle());
                            ShareHelper.recordShareUsage(item.appInfo, refreshTitle());
                        }
                    }, 1000L);
                    break;
                }
                case 1: {
                    ShareHelper.showFileShareDialog(shareText, shareFile);
                    break;
                }
                }

                // Runs after every case, so each click closes the list.
                dismiss();
            }
        });

    }
}
