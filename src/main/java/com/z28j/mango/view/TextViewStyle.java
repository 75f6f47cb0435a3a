/*
 * CSS-like text style: fields left at their defaults (0, null or -1) are skipped, and applyTo
 * pushes the rest onto a TextView after making it visible. Text is always set, and maxLines is
 * always applied.
 */
package com.z28j.mango.view;

import android.os.Build;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import com.z28j.mango.util.ViewUtils;

/**
 * 类似CSS的思想。用来修饰文字。
 */
public class TextViewStyle {
    // 文字。字符串和资源字符串，保留其一。
    public CharSequence text;
    /**
     * A non-zero resource id wins over text in applyTo.
     */
    public int textResId = 0;

    // 文字颜色。
    public int textColor = 0;
    // 文字最大行数。
    public int maxLines = 1;
    // 背景资源。
    public int backgroundRes = 0;
    // 字体大小。
    public int textSize = 0;

    // 画笔标志。
    public Integer paintFlags = null;

    /**
     * Null leaves the selectable state untouched.
     */
    public Boolean textSelectable = null;

    /**
     * Padding：先应用paddingAll，再由各边的值覆盖。
     */
    public Integer paddingAll;
    public Integer paddingLeft;
    public Integer paddingRight;
    public Integer paddingTop;
    public Integer paddingBottom;
    public Integer minWidth;
    public Integer minHeight;

    /**
     * Null leaves gravity untouched.
     */
    public Integer gravity;

    // 点击监听。
    public View.OnClickListener clickListener;

    // 打断处理策略。
    public int breakStrategy = -1;

    /**
     * 传入已经国际化的资源。
     */
    public TextViewStyle(int resId) {
        textResId = resId;
    }

    /**
     * 传入已经国际化的文字。
     */
    public TextViewStyle(CharSequence text) {
        this.text = text;
    }

    /**
     * 把样式信息应用到目标控件。
     */
    @SuppressWarnings({"deprecation", "ConstantConditions"})
    public void applyTo(TextView target) {
        if (target == null) {
            return;
        }
        ViewUtils.show(target);

        // With textResId 0, text is set even when it is null.
        if (textResId != 0) {
            target.setText(textResId);
        } else {
            target.setText(text);
        }
        // The order matters: paddingAll sets all four sides, then each non-null side overrides
        // while the other sides keep their current values. For example, paddingAll 8 with
        // paddingLeft 16 gives left 16 and top, right and bottom 8.
        if (paddingAll != null) {
            target.setPadding(paddingAll, paddingAll, paddingAll, paddingAll);
        }
        if (paddingLeft != null || paddingTop != null || paddingRight != null || paddingBottom != null) {
            target.setPadding(
                    paddingLeft != null ? paddingLeft : target.getPaddingLeft(),
                    paddingTop != null ? paddingTop : target.getPaddingTop(),
                    paddingRight != null ? paddingRight : target.getPaddingRight(),
                    paddingBottom != null ? paddingBottom : target.getPaddingBottom());
        }

        if (minWidth != null) {
            target.setMinWidth(minWidth);
        }
        if (minHeight != null) {
            target.setMinHeight(minHeight);
        }
        if (textColor != 0) {
            target.setTextColor(textColor);
        }
        // maxLines 0 means unlimited, 1 means single-line mode, and any other value is a plain
        // line cap; the default of 1 makes every style single-line unless changed.
        if (maxLines == 0) {
            target.setSingleLine(false);
            target.setMaxLines(Integer.MAX_VALUE);
        } else if (maxLines == 1) {
            target.setSingleLine(true);
            target.setMaxLines(1);
        } else {
            target.setSingleLine(false);
            target.setMaxLines(maxLines);
        }

        if (gravity != null) {
            target.setGravity(gravity);
        }

        if (backgroundRes != 0) {
            target.setBackgroundResource(backgroundRes);
        }

        if (clickListener != null) {
            target.setOnClickListener(clickListener);
        }

        // Non-positive sizes are skipped; setTextSize(float) treats the value as sp.
        if (textSize > 0) {
            target.setTextSize(textSize);
        }
        // Applied only on API 23 and above, and only for the three Layout break strategies; other
        // values are ignored.
        if (breakStrategy >= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (breakStrategy == Layout.BREAK_STRATEGY_SIMPLE) {
                    target.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
                } else if (breakStrategy == Layout.BREAK_STRATEGY_HIGH_QUALITY) {
                    target.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
                } else if (breakStrategy == Layout.BREAK_STRATEGY_BALANCED) {
                    target.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
                }
            }
        }
        if (paintFlags != null) {
            // setFlags replaces all paint flags, so anti-aliasing is switched back on right after
            // it.
            target.getPaint().setFlags(paintFlags);
            target.getPaint().setAntiAlias(true);
        }

        if (textSelectable != null) {
            target.setTextIsSelectable(textSelectable);
        }
    }

}
