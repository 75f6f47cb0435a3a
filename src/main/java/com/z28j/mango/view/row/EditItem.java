/*
 * Provides a single-line, centered text input row for dialogs. createView builds the EditText once
 * from the initial text, the hint and an optional length limit. getText later reads what the user
 * typed from that widget rather than from the public text field.
 */
package com.z28j.mango.view.row;

import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.z28j.mango.R2;
import com.z28j.mango.theme.ThemeManager;

/**
 * 输入框
 *
 */

public class EditItem extends DialogItem {

    private EditText editText;
    private String hint;
    /**
     * Zero when the two-argument constructor is used, which leaves input unlimited.
     */
    private int maxLength;

    public String text;

    public EditItem(String text, String hint) {
        this.text = text;
        this.hint = hint;
    }

    public EditItem(String text, String hint, int maxLength) {
        this.text = text;
        this.hint = hint;
        this.maxLength = maxLength;
    }

    @Override
    public View createView(Context context) {
        if (editText == null) {
            editText = new EditText(context);
            editText.setGravity(Gravity.CENTER);
            // A null initial text is shown as an empty field.
            editText.setText(text != null ? text : "");
            if (this.hint != null) {
                editText.setHint(this.hint);
            }
            editText.setHintTextColor(ThemeManager.getTheme().dividerColor);
            editText.setSingleLine();
            editText.setTextSize(14);
            editText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            editText.setBackgroundResource(R2.Drawable2.bg_common_edit);
            editText.setTextColor(ThemeManager.getTheme().textColor);
            // Only a positive limit installs a filter; with maxLength 20, typing or pasting stops
            // at 20 characters.
            if (maxLength > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
        }
        return editText;
    }

    public String getText() {
        // Before createView has run the widget is null and this returns an empty string, not the
        // initial text.
        EditText editText = getEditText();
        if (editText != null && editText.getText() != null) {
            return editText.getText().toString();
        } else {
            return "";
        }
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(horizontalPadding, topMargin, horizontalPadding, bottomMargin);
        return params;
    }
}
