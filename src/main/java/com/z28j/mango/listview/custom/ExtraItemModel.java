/*
 * Data for a row's right-side view; a non-null badge selects the switch, otherwise title and icon
 * show.
 */
package com.z28j.mango.listview.custom;

import com.z28j.mango.view.CheckBoxState;
import com.z28j.mango.view.ImageStyle;
import com.z28j.mango.view.TextViewStyle;

/**
 * 列表项右侧自定义view的数据：文字和图标，或者开关。
 */
public class ExtraItemModel {
    public TextViewStyle title;
    public ImageStyle icon;
    public CheckBoxState badge;// 用来做开关

}
