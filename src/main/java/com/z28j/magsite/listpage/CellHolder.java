/*
 * Keeps one list row's two image views and two text views, so binding a row needs no view lookups.
 */
package com.z28j.magsite.listpage;

import android.widget.ImageView;
import android.widget.TextView;

class CellHolder {
	ImageView leftImage;
	ImageView rightImage;
	TextView title;
	TextView info;
}
