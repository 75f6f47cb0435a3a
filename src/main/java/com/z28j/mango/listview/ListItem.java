package com.z28j.mango.listview;

import com.z28j.mango.view.ImageStyle;
import com.z28j.mango.view.TextViewStyle;

/**
 * Item model for {@link CheckableListView}.
 */
public class ListItem {
    public ImageStyle icon;
    public TextViewStyle title;
    public TextViewStyle info;
    /**
     * A value of 0 or less uses the theme background and the theme title color.
     */
    public int backgroundResId;
    public ImageStyle rightIcon;

    /**
     * When checked is true, the checkbox stays visible even outside edit mode. selectable is only
     * read in edit mode.
     */
    public long itemId;
    /**
     * 用于数据绑定，可以是用户自定义的字段或者结构
     *
     * @see {@link CheckableListView#customViewAdapter}
     */
    public Object data;
    /**
     * 用于扩展字段
     */
    public Object extra;


    public boolean checked = false;
    /**
     * just for edit mode
     */
    public boolean selectable = true;
    public boolean enabled = true;


}
