/*
 * Feeds WebAppInfo rows into a ListView, recycling row views through a ViewHolder kept in each
 * view's tag. getView binds the name, icon tint, background tint and subscribe state, and loads
 * the icon through ImageLoader with one of two option sets chosen by the item's icon padding. Taps
 * on a row's container or subscribe button go through two shared listeners, which read the row
 * position from the tapped view's tag and pass the item to the single OnItemActionListener given
 * to setListener.
 */
package com.z28j.feel.webapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garralia.feel.R;
import com.z28j.gson.model.WebAppInfo;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class WebAppAdapter extends BaseAdapter {

  public interface OnItemActionListener {
    public void onSubscribe(Object item, int position);
    public void onItemClick(Object item, int position);
  }

  private LayoutInflater inflater;
  private List<WebAppInfo> items = new ArrayList<WebAppInfo>();
  private OnItemActionListener listener;

  public WebAppAdapter(LayoutInflater inflater) {
    this.inflater = inflater;

    // Options for padded icons: cached in memory and on disk and decoded into mutable ARGB_8888
    // bitmaps, with no rounded displayer. The rounded set needs display density, so getView builds
    // it later.
    BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
    decodingOptions.inMutable = true;
    paddedIconOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .decodingOptions(decodingOptions)
    .bitmapConfig(Bitmap.Config.ARGB_8888)
    .build();
  }

  public void setListener(OnItemActionListener listener) {
    this.listener = listener;
  }

  /**
   * Copies into the owned list rather than keeping the caller's list. The view is not refreshed
   * here, so callers follow this with notifyDataSetChanged.
   */
  public void setItems(List<WebAppInfo> items) {
    synchronized (this.items) {
      this.items.clear();
      this.items.addAll(items);
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int id) {
    return id;
  }

  class ViewHolder {
    public ImageView icon;
    public TextView title;
    public Button subscribeButton;
    public View container;
  }

  /**
   * Rounded-corner options. This stays null until the first row is inflated and is used only when
   * iconpadding is -1.
   */
  DisplayImageOptions iconOptions;
  DisplayImageOptions paddedIconOptions;

  /**
   * Shared by every subscribe button. The Integer tag written on each bind gives the current
   * position, so a recycled button reports the row it now shows. Taps are dropped while no
   * listener is set.
   */
  View.OnClickListener subscribeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.iy) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer) {
          Integer position = (Integer) tag;
          if (listener != null) {
            listener.onSubscribe(getItem(position), position);
          }
        }
      }
    }
  };

  View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.j1) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer) {
          Integer position = (Integer) tag;
          if (listener != null) {
            listener.onItemClick(getItem(position), position);
          }
        }
      }
    }
  };

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    ViewHolder holder;
    // Work needed once per inflated view: finding children, wiring listeners, font and theme. A
    // recycled view takes its holder back from the tag instead.
    if (view == null) {
      view = inflater.inflate(R.layout.b4, null);
      holder = new ViewHolder();
      holder.icon = (ImageView) view.findViewById(R.id.iz);
      holder.title = (TextView) view.findViewById(R.id.j0);
      holder.subscribeButton = (Button) view.findViewById(R.id.iy);
      holder.container = view.findViewById(R.id.j1);

      holder.subscribeButton.setOnClickListener(subscribeClickListener);
      holder.container.setOnClickListener(itemClickListener);

      // The corner radius needs display density, so these options are built from the first
      // inflated view. For example, 4dp at density 3.0 gives a 12px radius.
      if (iconOptions == null) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();

        // Same as the padded options, plus a 4dp rounded-corner displayer
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inMutable = true;
        iconOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .decodingOptions(decodingOptions)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .displayer(new RoundedBitmapDisplayer((int)(4 * dm.density)))
        .build();
      }

      FontUtils.applyFont(view);
      view.setTag(holder);

      holder.container.setBackgroundResource(ThemeManager.getTheme().commonSelectorRes);
      holder.title.setTextColor(ThemeManager.getTheme().textColor);
      holder.subscribeButton.setTextColor(ThemeManager.getTheme().textColor);
      holder.subscribeButton.setBackgroundResource(ThemeManager.getTheme().buttonSelectorRes);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    // Each branch below sets or clears its property, so a recycled row carries nothing over from
    // the item it showed before.
    WebAppInfo info = items.get(position);
    if (info.iconcolor != null) {
      holder.icon.setColorFilter(Color.parseColor(info.iconcolor));
    } else {
      holder.icon.clearColorFilter();
    }
    holder.title.setText(info.name);

    // The color resource acts as a placeholder, so the previous item's icon is not visible while
    // ImageLoader fetches the new one.
    holder.icon.setImageResource(R.color.b2);
    // An iconpadding of -1 gives an edge-to-edge icon: center-cropped, no padding, rounded
    // corners. Any other value is a padding in dp; for example, 6 at density 2.0 gives 12px on
    // each side, with the image fitted inside and square corners.
    if (info.iconpadding == -1) {
      holder.icon.setScaleType(ScaleType.CENTER_CROP);
      holder.icon.setPadding(0, 0, 0, 0);

      ImageLoader.getInstance().displayImage(info.iconurl, holder.icon, iconOptions);
    } else {
      DisplayMetrics dm = view.getResources().getDisplayMetrics();
      final int padding = (int)(info.iconpadding * dm.density);
      holder.icon.setScaleType(ScaleType.FIT_CENTER);
      holder.icon.setPadding(padding, padding, padding, padding);

      ImageLoader.getInstance().displayImage(info.iconurl, holder.icon, paddedIconOptions);
    }
    // Multiplies the icon background by bgcolor. White is the fallback because multiplying by
    // white leaves the background's colors unchanged.
    if (!TextUtils.isEmpty(info.bgcolor)) {
      holder.icon.getBackground().setColorFilter(
          Color.parseColor(info.bgcolor), PorterDuff.Mode.MULTIPLY);
    } else {
      holder.icon.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }
    if (info.isSub) {
      holder.subscribeButton.setText(R.string.hh);
      holder.subscribeButton.setEnabled(false);
    } else {
      holder.subscribeButton.setText(R.string.hg);
      holder.subscribeButton.setEnabled(true);
    }

    holder.subscribeButton.setTag(position);
    holder.container.setTag(position);

    return view;
  }

}
