/*
 * Supplies each row's right-side view: createCustomView once per row view, bindCustomView on every
 * bind.
 */
package com.z28j.mango.listview;

import android.content.Context;
import android.view.View;

public abstract class CustomViewAdapter<CustomModel, CustomView extends View> {
    public abstract void bindCustomView(CustomView view, CustomModel model);

    public abstract CustomView createCustomView(Context context);
}
