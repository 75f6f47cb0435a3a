/*
 * Holds the label and icon views of one share cell.
 */
package com.z28j.mango.share;

import android.widget.ImageView;
import android.widget.TextView;

class ShareItemHolder {

    TextView label;
    ImageView icon;

}
