/*
 * Bottom or floating dialog with an optional title bar above a vertical list of item views that
 * callers add. createContentView inflates the layout, finds the bar, title and list, and sets the
 * bar's visibility from the stored title. Items are then added with addView, and each gets the app
 * font. Title text given through setTitleText or setTitle is read only when the content is
 * created.
 */
package com.z28j.mango.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.mango.R2;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.TextViewStyle;

public abstract class ChooseListDialog extends BaseDialog {

    protected TextView titleView;
    protected LinearLayout listContainer;
    protected View barView;
    private String titleText = null;
    private TextViewStyle titleStyler = null;
    private View rootView;

    public ChooseListDialog(Context context) {
        super(context);
    }

    public ChooseListDialog(Context context, boolean floating, int offsetX, int offsetY) {
        super(context, floating, offsetX, offsetY);
    }

    /**
     * The bar is hidden when there is neither text nor a styler. When a styler is present, it wins
     * over the plain text.
     */
    private void refreshTitle() {
        if (titleText == null && titleStyler == null) {
            ViewUtils.hide(barView);
        } else {
            ViewUtils.show(barView);
            if (titleStyler != null) {
                titleStyler.applyTo(titleView);
            } else {
                titleView.setText(titleText);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        rootView = inflater.inflate(R2.Layout.dialog_choose_list, vg, false);
        barView = rootView.findViewById(R2.Id.dialog_choose_list_RelativeLayout_bar);
        titleView = (TextView) rootView.findViewById(R2.Id.dialog_choose_list_TextView_title);
        listContainer = (LinearLayout) rootView.findViewById(R2.Id.dialog_choose_list_LinearLayout_list);
        refreshTitle();
        return rootView;
    }

    /**
     * Gives each item full width and wrap-content height.
     */
    public ChooseListDialog addView(View itemView) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(itemView, lp);
        return this;
    }

    /**
     * listContainer exists only after onCreate, so items can be added only once the dialog has
     * been shown.
     */
    public ChooseListDialog addView(View itemView, LinearLayout.LayoutParams lp) {
        listContainer.addView(itemView, lp);
        FontUtils.applyFont(itemView);
        return this;
    }

    public ChooseListDialog setTitleText(String title) {
        this.titleText = title;
        return this;
    }

    /**
     * Called from BaseDialog.onCreate after createContentView, so rootView and titleView are
     * already set. A styler keeps its own text color.
     */
    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        rootView.setBackgroundResource(colors.shadowBgRes);
        if (titleStyler == null) {
            titleView.setTextColor(colors.disabledColor);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        this.titleText = getContext().getString(titleId);
    }

    /**
     * text must be non-null, because toString is called on it.
     */
    @Override
    public void setTitle(CharSequence text) {
        titleText = text.toString();
        super.setTitle(text);
    }

    @Override
    public void show() {
        super.show();
    }
}
