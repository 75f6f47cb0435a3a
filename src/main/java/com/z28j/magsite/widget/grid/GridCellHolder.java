/*
 * Holds the image and title views of one grid cell so bindView avoids repeated view lookups.
 */
package com.z28j.magsite.widget.grid;

import android.widget.ImageView;
import android.widget.TextView;

class GridCellHolder {
    ImageView image;

    TextView title;
}
