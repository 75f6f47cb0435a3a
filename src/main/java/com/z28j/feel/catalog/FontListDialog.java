/*
 * Shows a list of reader fonts, with the system font first and then those from the font config,
 * each on a row with a button whose text reflects download state and current selection. reload
 * builds the rows in a TaskScheduler Task and swaps them into the ListPickerItem when the Task
 * returns a list. A button press goes through the VIP prompt. Its Runnable either selects a
 * downloaded font, publishing EVENT_READER_FONT_CHANGED, or starts a download whose listener
 * reloads the rows when it completes or fails. Every reload reads the download state and the
 * readerFont setting again, so the buttons stay current.
 */
package com.z28j.feel.catalog;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;

import com.z28j.account.AccountDialogs;
import com.z28j.account.AccountManager;
import com.garralia.feel.R;
import com.z28j.common.FontManager;
import com.z28j.gson.model.FontConfig;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.listview.ListItem;
import com.z28j.mango.listview.custom.ExtraItemModel;
import com.z28j.mango.net.HttpUtil;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.view.ImageStyle;
import com.z28j.mango.view.TextViewStyle;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.row.ListPickerItem;
import com.z28j.setting.BrowserSettings;

import java.util.ArrayList;
import java.util.List;

public class FontListDialog extends ItemGroup {

    /**
     * Starts with an empty option list and is filled by the first reload, which the constructor
     * starts.
     */
    private ListPickerItem adapter;

    public FontListDialog(Context ctx) {
        super(ctx);
        setTitle(R.string.l3);
        adapter = new ListPickerItem(new ArrayList(), 0);
        addItem(adapter);
        reload();
    }

    private ListItem buildFontItem(final FontConfig.FontModel model) {
        ThemeColors theme = ThemeManager.getTheme();
        // The main-mode color is used only for the button of the currently selected font.
        int textColor = theme.mainMode;

        ListItem item = new ListItem();
        item.icon = new ImageStyle(model.imgUrl);
        item.title = new TextViewStyle(model.name);

        String buttonText = null;
        boolean selectable = false;

        // There are four button states: downloaded and selected, downloaded but not selected, not
        // yet downloaded (the text includes model.info), and downloading.
        if (FontManager.isFontDownloaded(model)) {
            if (StringUtils.isEqual(BrowserSettings.readerFont.getValue(), model.id)) {
                buttonText = ResourceUtils.getString2(R.string.vf);
                selectable = true;
            } else {
                buttonText = ResourceUtils.getString2(R.string.ve);
            }
        } else {
            if (!FontManager.isFontDownloading(model)) {
                buttonText = String.format(ResourceUtils.getString2(R.string.js), model.info);
            } else {
                buttonText = ResourceUtils.getString2(R.string.k1);
            }
        }

        final TextViewStyle style = new TextViewStyle(buttonText);
        style.backgroundRes = R.drawable.ab;
        style.paddingAll = DisplayUtils.dpToPx(8f);
        style.minWidth = DisplayUtils.dpToPx(80f);
        style.gravity = Gravity.CENTER;
        style.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For non-VIP users the dialog is hidden during the prompt, and the same flag
                // decides in the Runnable whether to show it again.
                final boolean needHideDialog = AccountManager.getInstance().isVip() == false;
                if (needHideDialog) {
                    FontListDialog.this.hide();
                }
                AccountDialogs.promptVip(AppContext.getCurrentFrame(),
                        ResourceUtils.getString2(R.string.s4),
                        String.format(ResourceUtils.getString2(R.string.iw), ResourceUtils.getString2(R.string.s4),
                                ResourceUtils.getString2(R.string.s4)),
                        new Runnable() {
                            @Override
                            public void run() {
                                if (needHideDialog) {
                                    FontListDialog.this.show();
                                }
                                boolean isDownloading = FontManager.isFontDownloading(model);
                                // A press during a download returns here, before reload, so the
                                // rows stay as they are.
                                if (isDownloading) {
                                    return;
                                }
                                boolean isDownloaded = FontManager.isFontDownloaded(model);
                                if (isDownloaded) {
                                    // Choosing the font that is already selected changes nothing
                                    // and leaves the dialog open.
                                    if (!StringUtils.isEqual(model.id, BrowserSettings.readerFont.getValue())) {
                                        BrowserSettings.readerFont.setValue(model.id);
                                        EventBus.getInstance().publish("EVENT_READER_FONT_CHANGED");
                                        FontListDialog.this.hide();
                                    }
                                } else {
                                    // dataListener reloads the rows when the download finishes or
                                    // fails, so the button then moves past its downloading text.
                                    FontManager.downloadFont(model, dataListener);
                                }
                                // An immediate reload makes a download that was just started show
                                // its downloading text.
                                reload();
                            }
                        });
            }
        };
        if (selectable) {
            style.textColor = textColor;
            style.paintFlags = Paint.FAKE_BOLD_TEXT_FLAG;
        } else {
            style.textColor = theme.textColor;
            style.paintFlags = 0;
        }

        ExtraItemModel extra = new ExtraItemModel();
        extra.title = style;
        item.data = extra;

        item.extra = model;
        item.enabled = false;

        return item;
    }

    HttpUtil.DownloadListener2 dataListener = new HttpUtil.DownloadListener2() {

        @Override
        public void onError() {
            reload();
        }

        @Override
        public void onProgress(long total, long current) {
        }

        @Override
        public void onComplete() {
            reload();
        }
    };

    private List refreshTitle() {
        // A missing config or font list gives null, which reload treats as nothing to show.
        FontConfig config = I18nUtils.getObjectWithFlag("root/year_update/font_config", FontConfig.class, true);
        if (config != null && config.fontList != null) {
            List<ListItem> options = new ArrayList();
            options.add(buildFontItem(FontManager.getSystemFontModel()));
            for (FontConfig.FontModel model : config.fontList) {
                options.add(buildFontItem(model));
            }
            return options;
        } else {
            return null;
        }
    }

    public void reload() {
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                return refreshTitle();
            }

            @Override
            public void onResult(Object value) {
                // A null result leaves the current rows as they are.
                if (value != null) {
                    adapter.setOptions((List) value);
                }
            }
        });
    }
}
