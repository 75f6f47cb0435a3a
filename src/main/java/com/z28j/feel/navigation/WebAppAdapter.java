/*
 * Binds WebApp items into cells with an icon, a tinted background, a label and a cover view,
 * loading images with Universal Image Loader. Cover height is derived from the cell height passed
 * to the constructor or to resizeCovers(). Each ViewHolder tags its cover view with the bound
 * position, and the shared click handler reads that tag to report the item to WebAppClickListener.
 * The hideLabels and showHidden flags decide how bind() shows the cover and the label.
 */
package com.z28j.feel.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.z28j.adapter.BaseListAdapter;
import com.z28j.db.dao.WebApp;
import com.garralia.feel.R;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.view.vividview.VividImageView;
import com.z28j.setting.BrowserSettings;

import java.util.List;

/**
 * adapter for Webapp.
 */
public class WebAppAdapter extends BaseListAdapter {

    private WebAppClickListener clickListener;
    /**
     * When true, the label is hidden and the cover view shows unless showHidden is set.
     */
    private boolean hideLabels = false;
    private boolean showHidden = false;
    private int coverHeight = 0;
    /**
     * Built lazily by the first ViewHolder, because the rounding radius needs the display density.
     * Later holders share it.
     */
    DisplayImageOptions coverOptions;
    DisplayImageOptions iconOptions;

    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags that are not Integer are ignored. A position at or beyond getCount() calls
            // nothing.
            Object tag = v.getTag();
            if (!(tag instanceof Integer)) {
                return;
            }
            int position = (Integer) tag;
            if (clickListener != null) {
                if (position < getCount()) {
                    clickListener.onWebAppClick(v, position, (WebApp) getItem(position));
                }
            }
        }
    };

    public WebAppAdapter(Context context, List<WebApp> wa_list, int width, int height) {
        super(context, wa_list, width);
        // Cover height is 72 percent of the cell height minus 12 dp. For example, height 200 px at
        // density 3 (12 dp = 36 px) gives (200 - 36) * 0.72 = 118 px after truncation.
        coverHeight = (int) ((height - DisplayUtils.dpToPx(12.0F)) * 0.72f);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // Icons decode into mutable ARGB_8888 bitmaps. Unlike coverOptions, no rounded displayer is added
        // here.
        iconOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .decodingOptions(options)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public void setClickListener(WebAppClickListener l) {
        clickListener = l;
    }

    public void setHideLabels(boolean hide) {
        hideLabels = hide;
    }

    public void resizeCovers(int width, int height) {
        coverHeight = (int) ((height - DisplayUtils.dpToPx(12.0F)) * 0.72f);
        // Existing holders pick up the new height on their next bind().
        setItemWidth(width);
    }

    public void setShowHidden(boolean show) {
        showHidden = show;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent and tagged with its holder so recycled views reuse it.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.b6, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        WebApp bookmark = (WebApp) getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.bind(bookmark, position);
        return convertView;
    }

    private class ViewHolder {
        public VividImageView coverView;
        public ImageView icon;
        public ImageView iconBackground;
        public TextView label;

        private ViewHolder(View parent) {
            icon = (ImageView) parent.findViewById(R.id.j3);
            label = (TextView) parent.findViewById(R.id.j5);
            iconBackground = (ImageView) parent.findViewById(R.id.j4);
            coverView = (VividImageView) parent.findViewById(R.id.j2);
            coverView.setColors(Color.WHITE, Color.LTGRAY);

            // A coverHeight of zero or below keeps the heights from the layout.
            if (coverHeight > 0) {
                icon.getLayoutParams().height = coverHeight;
                iconBackground.getLayoutParams().height = coverHeight;
            }

            FontUtils.applyFont(parent);
            coverView.setOnClickListener(clickHandler);

            if (coverOptions == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                // Same cache and decode settings as iconOptions, plus corners rounded by 4 dp in
                // pixels, for example 12 px at density 3.
                coverOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .decodingOptions(options)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .displayer(new RoundedBitmapDisplayer((int) (4 * parent.getResources().getDisplayMetrics().density)))
                        .build();
            }
        }

        void bind(WebApp webApp, int position) {
            coverView.setTag(position);
            iconBackground.setPressed(false);
            iconBackground.setSelected(false);

            if (!hideLabels) {
                Object iv_tag = icon.getTag();
                // A recycled icon still showing another position's image is blanked to a color
                // before the new image loads. The cast relies on the Integer tag that bind() sets
                // at its end.
                if (iv_tag != null && ((Integer) iv_tag).intValue() != position) {
                    icon.setImageResource(R.color.b2);
                }
                coverView.setVisibility(View.GONE);
            } else {
                coverView.setVisibility(showHidden ? View.GONE : View.VISIBLE);
            }
            if (!hideLabels && BrowserSettings.isShowIconTitle()) {
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.INVISIBLE);
            }

            label.setText(webApp.getName());

            // An icon padding of -1 selects center cropping with the rounded coverOptions. Any
            // other value uses fit-center with iconOptions.
            if (webApp.getIconpadding() == -1) {
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(webApp.getIconurl(), icon, coverOptions);
            } else {
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(webApp.getIconurl(), icon, iconOptions);
            }
            // An unparsable color throws here. It is logged, and the background keeps its own
            // colors.
            if (!TextUtils.isEmpty(webApp.getBgcolor())) {
                try {
                    // The filter is reset to white first, so a recycled background drops the
                    // previous item's tint before the new color is applied.
                    icon.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    int c = Color.parseColor(webApp.getBgcolor());
                    icon.getBackground().setColorFilter(c, PorterDuff.Mode.MULTIPLY);
                } catch (Throwable t) {
                    LogUtils.logException(t);
                }
            } else {
                // Without a color the filter is white, and under MULTIPLY that leaves the
                // background's colors unchanged.
                icon.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }

            // This tag is read on the next bind to detect that the view now shows a different
            // position.
            icon.setTag(position);
            if (coverHeight > 0) {
                icon.getLayoutParams().height = coverHeight;
                iconBackground.getLayoutParams().height = coverHeight;
            }

            iconBackground.setPressed(false);
        }
    }

    public interface WebAppClickListener {
        void onWebAppClick(View view, int position, WebApp item);
    }
}
