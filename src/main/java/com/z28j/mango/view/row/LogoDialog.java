/*
 * Shows a dialog with an image loaded from a URL above a list of DialogItem rows. Rows passed to
 * addItem are only queued. createContentView inflates the layout, finds the list container and the
 * image view, starts the image load, then builds and adds every queued row. addItemView and
 * applyTheme use the container directly, so createContentView must have run before they are
 * called.
 */
package com.z28j.mango.view.row;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.z28j.mango.R2;
import com.z28j.mango.dialog.BaseDialog;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.ImageLoaderUtils;

import java.util.ArrayList;

public class LogoDialog extends BaseDialog {

    protected LinearLayout listContainer;
    private ImageView logoView;
    private View rootView;
    private String title;
    private ArrayList<DialogItem> items = new ArrayList<>();

    public LogoDialog(Context context) {
        super(context);
    }

    private void addItemViews() {
        // The image view now exists, so a URL stored earlier is loaded here.
        setLogoUrl(this.title);
        for (DialogItem item : items) {
            LinearLayout.LayoutParams params = item.createLayoutParams(getContext());
            View itemView = item.createView(getContext());
            addItemView(itemView, params);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R2.Layout.dialog_logo, container, false);
        listContainer = (LinearLayout) rootView.findViewById(R2.Id.dialog_logo_LinearLayout_list);
        logoView = (ImageView) rootView.findViewById(R2.Id.dialog_logo_LinearLayout_logo);

        addItemViews();
        // Tapping the empty area above the content closes the dialog.
        rootView.findViewById(R2.Id.dialog_logo_top_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    public LogoDialog addItemView(View view, LinearLayout.LayoutParams params) {
        listContainer.addView(view, params);
        FontUtils.applyFont(view);
        return this;
    }

    public LogoDialog addItem(DialogItem item) {
        items.add(item);

        return this;
    }

    @Override
    public void applyTheme(final ThemeColors theme) {
        super.applyTheme(theme);
        listContainer.setBackgroundResource(theme.shadowBgRes);
    }

    public void setLogoUrl(final String title) {
        // Storing the URL means a call made before the view exists is picked up later by
        // addItemViews. After that point the image loads immediately through the cache helper.
        this.title = title;
        if (logoView != null) {
            ImageLoaderUtils.loadImageCached(this.title, logoView);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
