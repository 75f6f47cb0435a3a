/*
 * The base for popup entries: a click listener plus a dismissAction that ActionPopup sets per
 * popup.
 */
package com.z28j.mango.view.popup;

import android.view.View;

import com.z28j.mango.view.row.DialogItem;

public abstract class MenuItem2 extends DialogItem {

    protected View.OnClickListener clickListener;
    protected Runnable dismissAction;

    public abstract int getHeight();

}
