/*
 * Builds a themed alert dialog with a title, a scrollable message, up to two buttons, an optional
 * custom view and an optional checkbox row. Each setter stores its value in a field and applies it
 * to the views only once createContentView has inflated them. createContentView then replays every
 * stored field through the same setters, so setters may be called before or after the dialog is
 * shown. Static helpers build and show common variants, wrapping caller listeners so the dialog
 * closes after a button click. onContentReady reads the checkbox state back from the live view or,
 * before inflation, from the stored field.
 */
package com.z28j.mango.view.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.mango.R2;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.dialog.BaseAlertDialog;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.task.ValueTask;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.SmoothCheckBox.SmoothCheckBox;

/**
 * 常用提示Dialog
 * * 标题（title）：`R2.Id.dialog_alert_TextView_title`
 * * 内容（content）：`R2.Id.dialog_alert_TextView_content`
 * * 是否选中（check）：`R2.Id.dialog_check_alert_CheckBox_check`
 * * 选择项（checkbox）：`R2.Id.dialog_check_alert_LinearLayout_checkbox`
 * * 按钮（right）：`R2.Id.dialog_alert_Button_right`
 * * 按钮（left）：`R2.Id.dialog_alert_Button_left`
 */
public class MessageDialog extends BaseAlertDialog {

    /**
     * View references stay null until createContentView inflates the layout; each setter checks
     * its view for null to decide whether to apply the value now or only store it.
     */
    protected View backgroundLayout;
    protected TextView titleView;
    protected TextView contentView3;
    protected Button leftButton;
    protected Button rightButton;
    protected LinearLayout customLayout;
    protected View checkboxLayout;
    protected SmoothCheckBox checkBox;
    protected TextView checkBoxText;

    /**
     * Values kept so they can be replayed into the views when the content view is created.
     */
    protected String title;
    protected String content;
    protected String leftText;
    protected String rightText;
    protected View customView;
    protected View.OnClickListener leftListener;
    protected View.OnClickListener rightListener;

    /**
     * Checkbox row state; a null or empty checkText hides the whole row.
     */
    private String checkText;
    private boolean checked = false;
    private SmoothCheckBox.OnCheckedChangeListener checkListener;
    private boolean leftAligned = false;

    public MessageDialog(Context context) {
        super(context);
    }

    /**
     * Only the message is set, so the title falls back to the Tips string and the right button to
     * an ok button that dismisses.
     */
    public static MessageDialog showMessage(Context context, String message) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setContent(message).show();
        return dialog;
    }

    /**
     * A cancel/ok confirmation under the Tips title; either listener may be null and the dialog
     * still closes.
     */
    public static void showConfirm(Context context, String message,
                                   View.OnClickListener negativeListener,
                                   View.OnClickListener positiveListener) {
        showDialog(context, ResourceUtils.getString2(R2.String.Tips),
                message,
                ResourceUtils.getString2(R2.String.cancel),
                ResourceUtils.getString2(R2.String.ok),
                negativeListener,
                positiveListener);
    }

    /**
     * A null context returns without building anything. Each button runs the caller's callback
     * first and dismisses afterwards, so the callback still sees the dialog open; empty button
     * text hides that button.
     */
    public static void showDialog(Context context, String title,
                                  String message, String negativeText, String positiveText,
                                  final View.OnClickListener negativeListener,
                                  final View.OnClickListener positiveListener) {
        if (context == null){
            return;
        }
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setLeftButton(negativeText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null){
                    negativeListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.setRightButton(positiveText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null){
                    positiveListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.setContent(message).setTitleText(title)
            .show();
    }

    /**
     * Takes no context: the message is shown from the ValueTask's onResult callback against
     * AppContext.getCurrentActivity(), so it attaches to whichever activity is current when the
     * task reports back.
     */
    public static void showError(final String message) {
        TaskScheduler.submitValue(null, new ValueTask(null) {
            @Override
            public void onResult(Object result) {
                super.onResult(result);
                MessageDialog.showMessage(AppContext.getCurrentActivity(), message);
            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View view = inflater.inflate(R2.Layout.dialog_alert, container, false);
        backgroundLayout = view.findViewById(R2.Id.dialog_alert_LinearLayout_bg);
        titleView = (TextView) view.findViewById(R2.Id.dialog_alert_TextView_title);
        contentView3 = (TextView) view.findViewById(R2.Id.dialog_alert_TextView_content);
        leftButton = (Button) view.findViewById(R2.Id.dialog_alert_Button_left);
        rightButton = (Button) view.findViewById(R2.Id.dialog_alert_Button_right);
        customLayout = (LinearLayout) view.findViewById(R2.Id.dialog_alert_custom_LinearLayout);
        checkboxLayout =  view.findViewById(R2.Id.dialog_check_alert_LinearLayout_checkbox);
        checkBox = (SmoothCheckBox) view.findViewById(R2.Id.dialog_check_alert_CheckBox_check);
        checkBoxText = (TextView) view.findViewById(R2.Id.dialog_check_alert_TextView_checkbox);

        // Lets a long message scroll inside the text view instead of stretching the dialog.
        contentView3.setMovementMethod(new ScrollingMovementMethod());
        // Hidden by default; setLeftButton below shows it only when leftText is non-empty.
        leftButton.setVisibility(View.GONE);

        // Gives a dialog with no configured right button an ok button that closes it; only null
        // triggers these defaults, so an explicit empty rightText still hides the button.
        if (rightListener == null) {
            rightListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog.this.dismiss();
                }
            };
        }

        if (rightText == null) {
            rightText = getContext().getString(R2.String.ok);
        }

        // Clicking anywhere on the row flips the checkbox, not only the box itself.
        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked(), true);
            }
        });

        // Replays every value stored before inflation; the setters now see non-null views and
        // apply them.
        setLeftButton(leftText, leftListener);
        setRightButton(rightText, rightListener);
        setTitleText(title);
        setContent(content);
        setCustomView(customView);
        setLeftAligned(leftAligned);
        setCheckBox(checkText, checked, checkListener);

        return view;
    }

    public MessageDialog setContentRes(int textId) {
        return setContent(ResourceUtils.getString2(textId));
    }

    /**
     * A null view hides the layout. The layout gets a child only while it is empty: once it holds
     * one, later calls update the field and show the layout without adding the new view.
     */
    public MessageDialog setCustomView(View v) {
        customView = v;
        if (customLayout == null) {
            return this;
        }

        if (customView == null) {
            ViewUtils.hide(customLayout);
        } else {
            if (customLayout.getChildCount() == 0) {
                customLayout.addView(customView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            ViewUtils.show(customLayout);
        }
        return this;
    }

    public MessageDialog setTitleText(String titleText) {
        title = titleText;
        if (titleView == null) {
            return this;
        }

        // Null falls back to the Tips string resource; an empty string is shown as it is.
        if (title == null) {
            titleView.setText(R2.String.Tips);
        } else {
            titleView.setText(titleText);
        }
        return this;
    }

    /**
     * Null or empty text hides the button and returns early; otherwise the button is shown with
     * the text and the listener, which may be null.
     */
    public MessageDialog setLeftButton(String text, View.OnClickListener listener) {
        leftText = text;
        leftListener = listener;
        if (leftButton == null) {
            return this;
        }
        if (TextUtils.isEmpty(leftText)) {
            leftButton.setVisibility(View.GONE);
            return this;
        }
        leftButton.setText(text);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Routed through setTitleText so the resolved string is stored and replayed at inflation.
     */
    @Override
    public void setTitle(int titleResId) {
        setTitleText(ResourceUtils.getString2(titleResId));
    }

    /**
     * Touches the views directly, so it relies on createContentView having run first.
     */
    @Override
    public void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);
        backgroundLayout.setBackgroundResource(theme.shadowBgRes);
        rightButton.setTextColor(theme.mainMode);
        titleView.setTextColor(theme.disabledColor);
        contentView3.setTextColor(theme.textColor);
        leftButton.setTextColor(theme.textColor);
        checkBoxText.setTextColor(theme.textColor);
    }

    /**
     * All three values are stored; the checkbox views are updated only after inflation. Visibility
     * follows the text: null or empty hides the row, anything else shows it.
     */
    public void setCheckBox(String text, boolean checked, SmoothCheckBox.OnCheckedChangeListener listener) {
        this.checkText = text;
        this.checked = checked;
        this.checkListener = listener;
        if (checkBoxText != null) {
            checkBoxText.setText(checkText);
            checkBox.setChecked(this.checked);
            checkBox.setOnCheckedChangeListener(checkListener);
        }
        if (StringUtils.isEmpty(checkText)) {
            ViewUtils.hide(checkboxLayout);
        } else {
            ViewUtils.show(checkboxLayout);
        }
    }

    /**
     * Returns the live checkbox state once the view exists, so user toggles are seen; before that,
     * the stored checked value.
     */
    public boolean onContentReady() {
        return this.checkBox != null ? checkBox.isChecked() : checked;
    }

    /**
     * Null or empty content hides the message view, leaving the title, custom view and buttons.
     */
    public MessageDialog setContent(String content) {
        this.content = content;
        if (contentView3 == null) {
            return this;
        }
        contentView3.setText(content);
        if (StringUtils.isEmpty(content)) {
            ViewUtils.hide(contentView3);
        } else {
            ViewUtils.show(contentView3);
        }
        return this;
    }

    /**
     * Same rules as setLeftButton: null or empty text hides the button, otherwise text and
     * listener are applied and it is shown.
     */
    public MessageDialog setRightButton(String text, View.OnClickListener listener) {
        rightText = text;
        rightListener = listener;
        if (rightButton == null) {
            return this;
        }
        if (TextUtils.isEmpty(rightText)) {
            rightButton.setVisibility(View.GONE);
            return this;
        }
        rightButton.setText(text);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Gravity applies on every API level; from API 17 (JELLY_BEAN_MR1) the text alignment is set
     * too, with TEXT_START following the layout direction for left-aligned text.
     */
    public void setLeftAligned(boolean leftAligned) {
        this.leftAligned = leftAligned;
        if (contentView3 != null) {
            contentView3.setGravity(this.leftAligned ? Gravity.LEFT : Gravity.CENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                contentView3.setTextAlignment(this.leftAligned ?
                    View.TEXT_ALIGNMENT_TEXT_START : View.TEXT_ALIGNMENT_CENTER);
            }
        }
    }
}
