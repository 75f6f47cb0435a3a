/*
 * Holds the single ImageView of one image list row so bindView can reuse it.
 */
package com.z28j.magsite.widget.imagelist;

import android.widget.ImageView;

class ImageCellHolder {
    ImageView image;
}
