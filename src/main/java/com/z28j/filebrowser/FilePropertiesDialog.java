/*
 * Shows a dialog of file properties. A header holds the type icon and the name. Rows follow for
 * size, last-modified time, absolute path, any caller-supplied extras and, for images, pixel
 * dimensions. onContentReady inflates the header and then calls refreshTitle, which fills the
 * header and appends each row through addInfoRow. Tapping or long-pressing the name or a row
 * copies its text with a toast.
 */
package com.z28j.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garralia.feel.R;
import com.z28j.common.FileTypeUtil;
import com.z28j.mango.dialog.ChooseListDialog;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.ResourceUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public class FilePropertiesDialog extends ChooseListDialog {
    private File file;
    /**
     * Optional extra key/value rows; null when the two-argument constructor is used.
     */
    private Map<String, String> extras;
    private ImageView iconView;
    private TextView nameView;

    public FilePropertiesDialog(Context context, File file) {
        super(context);
        this.file = file;
        setTitle(R.string.bs);
    }

    public FilePropertiesDialog(Context context, File file, Map<String, String> extras) {
        this(context, file);
        this.extras = extras;
    }

    @Override
    public void onContentReady() {
        // Inflated against listContainer without attaching it, then added through addView so that
        // it sits above every info row.
        android.view.View headerView = LayoutInflater.from(getContext()).inflate(
                R.layout.aa, listContainer, false);
        addView(headerView);
        iconView = (ImageView) headerView.findViewById(R.id.aj);
        nameView = (TextView) headerView.findViewById(R.id.ak);
        nameView.setTextColor(ThemeManager.getTheme().textColor);
        // Must run after iconView and nameView are found, because refreshTitle writes to both.
        refreshTitle();
    }

    /**
     * Appends one key/value row. The listeners capture value, so a copy always yields the text
     * shown in that row.
     */
    protected void addInfoRow(String key, String value) {
        android.view.View lineView = LayoutInflater.from(getContext()).inflate(
                R.layout.ab, listContainer, false);
        addView(lineView);
        TextView titleView = (TextView) lineView.findViewById(R.id.am);
        TextView sumView = (TextView) lineView.findViewById(R.id.al);
        titleView.setText(key);
        sumView.setText(value);
        titleView.setTextColor(ThemeManager.getTheme().textColor);
        lineView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ClipboardUtils.copyTextWithToast(value);
            }
        });
        lineView.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                ClipboardUtils.copyTextWithToast(value);
                // Returning true consumes the long press, so the click listener does not also
                // copy.
                return true;
            }
        });
    }

    /**
     * Rows are appended without clearing, so each call adds another full set beneath the header.
     */
    protected void refreshTitle() {
        ImageLoader.getInstance().displayImage(FileTypeUtil.getFileIconUrl(FileTypeUtil.getFileType(file)), iconView);
        nameView.setText(file.getName());
        nameView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                ClipboardUtils.copyTextWithToast(file.getName());
            }
        });
        nameView.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View view) {
                ClipboardUtils.copyTextWithToast(file.getName());
                return true;
            }
        });
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(file.lastModified());
        addInfoRow(ResourceUtils.getString2(R.string.fp), FileUtils.formatSize(file.length()));
        // Date.toString renders the time in the device's default time zone.
        addInfoRow(ResourceUtils.getString2(R.string.g_), calendar.getTime().toString());
        addInfoRow(ResourceUtils.getString2(R.string.e8), file.getAbsolutePath());
        if (extras != null) {
            // Extra rows follow the map's own iteration order.
            Iterator<String> iterator = extras.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = extras.get(key);
                addInfoRow(key, value);
            }
        }
        if (FileUtils.isImage(file)) {
            // The image is loaded only to confirm that it decodes. The dimensions come from a
            // separate bounds-only decode, which reads the header without allocating pixels. This
            // row is added asynchronously, so it lands after all the others.
            ImageLoader.getInstance().loadImage("file://" + file.getAbsolutePath(), new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String s, android.view.View view,
                              Bitmap bitmap) {
                    if (bitmap != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        addInfoRow(ResourceUtils.getString2(R.string.ax), String.format(
                                "%d × %d", options.outWidth, options.outHeight));
                    }
                }

                @Override
                public void onLoadingCancelled(String s, android.view.View view) {

                }

                @Override
                public void onLoadingStarted(String s, android.view.View view) {

                }

                // Cancel, start and failure add nothing, so an image that fails to load gets no
                // dimension row.
                @Override
                public void onLoadingFailed(String s, android.view.View view,
                              FailReason failReason) {

                }
            });
        }
    }
}
