/*
 * Plain holder for one action bar button: an id handed to the bar, optional padding and a click
 * listener, read by the bar when it shows a page's right button.
 */
package com.z28j.mango.frame;

import android.view.View;

public class ActionButton {

    public int actionId = 0;
    public String text = null;
    public int padding = 0;
    public View.OnClickListener listener;


    public ActionButton(int actionId, int padding, View.OnClickListener listener) {
        this.actionId = actionId;
        this.listener = listener;
        this.padding = padding;
    }

    /**
     * With this constructor, padding stays 0 and text stays null.
     */
    public ActionButton(int actionId, View.OnClickListener listener) {
        this.actionId = actionId;
        this.listener = listener;
    }
}
