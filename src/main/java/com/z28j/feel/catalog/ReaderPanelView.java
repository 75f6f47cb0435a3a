/*
 * Reader control panel that lets the user resize text, pick a colour theme, step or jump between
 * chapters and open a full chapter list. Font size is kept in BrowserSettings.readerTextZoom and
 * reported through Listener, while chapter choices are reported as href strings. The chapter array
 * is never cached: each lookup asks listener.getReader() for its model, so the listener must be
 * assigned before bindChapter or any chapter method runs. bindChapter stores the current href, the
 * reversed flag and the book id, then refreshChapterState positions the chapter seek bar; reversed
 * and the list-only descending flag together decide display order.
 */
package com.z28j.feel.catalog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.gson.model.CategoryModel;
import com.z28j.gson.model.FontConfig;
import com.z28j.gson.model.ReaderConfig;
import com.z28j.gson.model.ReaderModel;
import com.z28j.gson.model.SptInfo;
import com.z28j.common.FontManager;
import com.z28j.mango.listview.ListItem;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.TextViewStyle;
import com.z28j.mango.view.iconfont.IconFontTextView;
import com.z28j.mango.view.row.ButtonItem;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.row.ListPickerItem;
import com.z28j.mango.share.ShareHelper;
import com.z28j.setting.BrowserSettings;

import java.util.ArrayList;
import java.util.List;

public class ReaderPanelView extends LinearLayout {

    /**
     * Callbacks for the user's choices; getReader also supplies the chapter data, so it is
     * consulted on every chapter lookup.
     */
    public interface Listener {
        void onFontSizeChanged(int textZoom);

        void onThemeSelected(ReaderConfig.ReaderTheme theme);

        void onChapterSelected(String chpaterHrefId);

        void onChapterListVisible(boolean visible);

        ChapterListPage getReader();

        void onMenuClicked();
    }

    private LayoutInflater inflater;

    private TextView fontNameText;
    private IconFontTextView fontIcon;
    private IconFontTextView fontSmallerIcon;
    private IconFontTextView fontBiggerIcon;
    private LinearLayout themeContainer;
    private SeekBar fontSizeBar;
    private View chapterButton;

    private IconFontTextView colorIcon;
    private View chapterListEntry;
    private View chapterBar;
    private TextView prevChapterButton;
    private TextView nextChapterButton;
    private TextView chapterTitleText;
    private SeekBar chapterSeekBar;
    private IconFontTextView nightIcon;
    private IconFontTextView addToShelfIcon;
    private TextView currentChapterText;

    private String currentHref;
    /**
     * When true the chapter seek bar runs from the last chapter to the first, so position p maps
     * to chapter max - p.
     */
    private boolean reversed;

    private boolean tracking;
    private String bookId;
    /**
     * Sort toggle for the chapter list dialog only; it does not affect the seek bar.
     */
    private boolean descending = false;

    public ReaderPanelView(Context context) {
        super(context);
        initViews(context);
    }

    public Listener listener;

    /**
     * Display order flips whenever reversed and descending differ: with five chapters, reversed
     * true and descending false, row 0 shows chapters[4]. The current chapter is drawn bold, and
     * each row keeps its ItemModel in extra for the click handler.
     */
    private List<ListItem> buildChapterItems(CategoryModel.ItemModel[] chapters) {
        List<ListItem> items = new ArrayList<ListItem>();
        if (chapters == null || chapters.length == 0) {
            return items;
        }
        int currentColor = ThemeManager.getTheme().accentColor;
        for (int i = 0; i < chapters.length; ++i) {
            CategoryModel.ItemModel item = null;
            if (reversed == descending) {
                item = chapters[i];
            } else {
                item = chapters[chapters.length - 1 - i];
            }
            ListItem li = new ListItem();
            li.title = new TextViewStyle(item.chapterTitle);
            if (StringUtils.isEqual(item.href, currentHref)) {
                li.title.paintFlags = Paint.FAKE_BOLD_TEXT_FLAG;
            } else {
                li.title.paintFlags = 0;
                li.icon = null;
            }
            li.title.paddingTop = DisplayUtils.dpToPx(10);
            li.title.paddingBottom = DisplayUtils.dpToPx(10);
            li.extra = item;
            items.add(li);
        }
        return items;
    }

    private void selectChapterByProgress(int progress, int max) {
        // Turns a seek bar position into a chapter index, e.g. max 9 and progress 2 give index 7
        // when reversed; an index with no chapter produces no callback.
        int index = reversed ? (max - progress) : progress;
        CategoryModel.ItemModel chapter = getChapter(index);
        if (chapter == null) {
            return;
        }
        if (listener != null) {
            listener.onChapterSelected(chapter.href);
        }
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.an, this, true);

        fontNameText = (TextView) findViewById(R.id.gq);
        fontIcon = (IconFontTextView) findViewById(R.id.gp);
        chapterButton = findViewById(R.id.gk);
        fontSmallerIcon = (IconFontTextView) findViewById(R.id.gn);
        fontBiggerIcon = (IconFontTextView) findViewById(R.id.go);
        themeContainer = (LinearLayout) findViewById(R.id.gr);
        fontSizeBar = (SeekBar) findViewById(R.id.gm);

        chapterTitleText = (TextView) findViewById(R.id.gf);
        colorIcon = (IconFontTextView) findViewById(R.id.gb);
        chapterListEntry = findViewById(R.id.g9);
        prevChapterButton = (TextView) findViewById(R.id.gc);
        nextChapterButton = (TextView) findViewById(R.id.ge);
        chapterSeekBar = (SeekBar) findViewById(R.id.ga);
        chapterBar = findViewById(R.id.gd);
        nightIcon = (IconFontTextView) findViewById(R.id.gg);
        addToShelfIcon = (IconFontTextView) findViewById(R.id.gi);
        currentChapterText = (TextView) findViewById(R.id.gj);

        // The theme row is hidden when the app's channel appears in the configured hidden list; if
        // any piece is missing it stays visible.
        SptInfo sptInfo = I18nUtils.getObject("root/half_year_update/support_config", SptInfo.class);
        String channel = PackageUtils.getRealChannel(AppContext.getContext());
        if (channel != null && sptInfo != null && sptInfo.hiddenChannels != null && sptInfo.hiddenChannels.contains(channel)) {
            ViewUtils.hide(themeContainer);
        }
        final ReaderConfig readerConfig = I18nUtils.getObject("root/year_update/reader_config", ReaderConfig.class);
        // Eleven steps mapped to zoom (progress + 7) * 10, so 70 to 170; a stored zoom of 100
        // starts the bar at 3.
        fontSizeBar.setMax(10);
        fontSizeBar.setProgress(BrowserSettings.readerTextZoom.getValue() / 10 - 7);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tracking = true;
                // The zoom is saved on every change, including those made in code by the smaller
                // and bigger icons, and the listener receives the value read back from the
                // setting.
                BrowserSettings.readerTextZoom.setValue((progress + 7) * 10);
                if (listener != null) {
                    listener.onFontSizeChanged(BrowserSettings.readerTextZoom.getValue());
                }
            }
        });
        fontSmallerIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // SeekBar clamps setProgress to its range, so pressing at either end leaves the
                // progress unchanged and fires no change callback.
                fontSizeBar.setProgress(fontSizeBar.getProgress() - 1);
            }
        });
        fontBiggerIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                fontSizeBar.setProgress(fontSizeBar.getProgress() + 1);
            }
        });

        chapterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClicked();
                }
            }
        });
        // The theme swatches, chapter list entry, previous and next buttons and chapter seek bar
        // get their listeners only when the reader config loads; otherwise those controls do
        // nothing.
        if (readerConfig != null) {
            int themeSize = DisplayUtils.dpToPx(48);
            int themePadding = DisplayUtils.dpToPx(48);
            if (readerConfig.themes_v2 != null) {
                for (final ReaderConfig.ReaderTheme _theme : readerConfig.themes_v2) {
                    // Each swatch is one 48dp square drawable tinted with the theme's background
                    // colour, and a click passes that theme to the listener.
                    ImageView icon = new ImageView(context);
                    icon.setPadding(1, 1, 1, 1);
                    icon.setBackgroundResource(R.drawable.be);
                    icon.setPadding(0, 0, 0, 0);
                    icon.setImageResource(R.drawable.be);
                    icon.setColorFilter(ColorUtils.parseColorSafe(_theme.bgColor));
                    icon.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onThemeSelected(_theme);
                            }
                        }
                    });
                    LinearLayout.LayoutParams params = new LayoutParams(themeSize, themePadding);
                    params.setMargins(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0);
                    themeContainer.addView(icon, params);
                }
            }
            chapterListEntry.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog opens only when the current href resolves to a known chapter and
                    // a reader is available.
                    CategoryModel.ItemModel chapter = getChapter(indexOfChapter(currentHref));
                    if (chapter == null) {
                        return;
                    }
                    if (listener == null) {
                        return;
                    }
                    ChapterListPage reader = listener.getReader();
                    if (reader == null) {
                        return;
                    }
                    final ReaderModel model = reader.registerContextListener();
                    final ItemGroup dialog = new ItemGroup(getContext());
                    dialog.setTitle(R.string.io);

                    final ListPickerItem picker = new ListPickerItem(
                            buildChapterItems(model.chapters),
                            DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(200));
                    picker.setItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Rows are matched back to chapters through the ItemModel stored in
                            // extra, so a row without one is ignored and the dialog stays open.
                            ListItem li = (ListItem) picker.getPicker().getAdapter().getModelAt(position);
                            if (li == null || li.extra == null || !(li.extra instanceof CategoryModel.ItemModel)) {
                                return;
                            }
                            CategoryModel.ItemModel item = (CategoryModel.ItemModel) li.extra;
                            if (listener != null) {
                                listener.onChapterSelected(item.href);
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.addItem(picker);

                    String order = ResourceUtils.getString2(descending ? R.string.qm : R.string.sv);
                    dialog.addItem(new ButtonItem(order, new OnClickListener() {

                        @Override
                        public void onClick(View v2) {
                            // Flipping descending rebuilds the rows from the same model and
                            // scrolls back to the current chapter, whose row changes with the
                            // order; the update runs only when the clicked view is a Button.
                            descending = !descending;
                            if (v2 != null && v2 instanceof Button) {
                                ((Button) v2).setText(ResourceUtils.getString2(descending ? R.string.qm : R.string.sv));
                                picker.setOptions(buildChapterItems(model.chapters));
                                int pos = indexInDisplayOrder(currentHref);
                                if (pos >= 0) {
                                    picker.scrollToPosition(pos, false);
                                }
                            }
                        }
                    }));
                    dialog.show();
                    // pos follows the same flip rule as the rows and is -1 when the current href
                    // is not found, in which case no scroll happens.
                    int pos = indexInDisplayOrder(currentHref);
                    if (pos >= 0) {
                        picker.scrollToPosition(pos, false);
                    }
                    listener.onChapterListVisible(true);
                }
            });
            prevChapterButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The step is taken only while it stays within 0..max, but the chapter at the
                    // resulting position is reported either way, so pressing at the first position
                    // re-selects that chapter.
                    int progress = chapterSeekBar.getProgress() - 1;
                    if (progress >= 0 && progress <= chapterSeekBar.getMax()) {
                        chapterSeekBar.setProgress(progress);
                    }
                    selectChapterByProgress(chapterSeekBar.getProgress(), chapterSeekBar.getMax());
                }
            });

            nextChapterButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Mirrors the previous button in the other direction; setProgress also
                    // triggers onProgressChanged, which updates the title text.
                    int progress = chapterSeekBar.getProgress() + 1;
                    if (progress >= 0 && progress <= chapterSeekBar.getMax()) {
                        chapterSeekBar.setProgress(progress);
                    }
                    selectChapterByProgress(chapterSeekBar.getProgress(), chapterSeekBar.getMax());
                }
            });
            chapterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Dragging only previews titles; the chapter is selected once the user
                    // releases the thumb.
                    selectChapterByProgress(seekBar.getProgress(), seekBar.getMax());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Same reversal mapping as selectChapterByProgress; an index with no chapter
                    // leaves the previous title in place.
                    int index = reversed ? (seekBar.getMax() - progress) : progress;
                    CategoryModel.ItemModel chapter = getChapter(index);
                    if (chapter != null) {
                        chapterTitleText.setText(chapter.chapterTitle);
                    }
                }
            });
        }
        addToShelfIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // This icon opens a text share dialog for the book id and current href after
                // telling the listener the list is visible; listener must already be set when it
                // is clicked.
                listener.onChapterListVisible(true);
                ShareHelper.showTextShareDialog(bookId, currentHref);
            }
        });
        updateFontName();
    }

    private int indexInDisplayOrder(String href) {
        // Maps a chapter array index to its row in the list dialog with the flip rule of
        // buildChapterItems: with ten chapters, index 2 becomes row 7 when reversed and descending
        // differ; -1 passes through unchanged.
        int index = indexOfChapter(href);
        if (index < 0) {
            return index;
        }
        if (reversed == descending) {
            return index;
        }
        CategoryModel.ItemModel[] chapters = getChapters();
        if (chapters != null) {
            return chapters.length - 1 - index;
        }
        return index;
    }

    private CategoryModel.ItemModel[] getChapters() {
        // Fetches the chapters afresh from the reader model on each call; listener must be
        // non-null here.
        ChapterListPage reader = listener.getReader();
        if (reader == null) {
            return null;
        }
        ReaderModel model = reader.registerContextListener();
        if (model == null) {
            return null;
        }
        return model.chapters;
    }

    public int indexOfChapter(String href) {
        if (TextUtils.isEmpty(href)) {
            return -1;
        }
        CategoryModel.ItemModel[] chapters = getChapters();
        if (chapters == null || chapters.length <= 0) {
            return -1;
        }
        // Linear search that returns the first chapter whose href equals the given one; chapters
        // without an href are skipped, and an empty href or no chapters gives -1.
        for (int i = 0; i < chapters.length; i++) {
            CategoryModel.ItemModel chapter = chapters[i];
            if (chapter.href == null) {
                continue;
            }
            if (StringUtils.isEqual(chapter.href, href)) {
                return i;
            }
        }
        return -1;
    }

    public CategoryModel.ItemModel getChapter(int index) {
        // Returns null for any index outside 0..length-1 or when no chapter data is available, so
        // callers may pass -1 from indexOfChapter directly.
        if (index < 0) {
            return null;
        }
        CategoryModel.ItemModel[] chapters = getChapters();
        if (chapters == null) {
            return null;
        }
        if (index >= chapters.length) {
            return null;
        }
        return chapters[index];
    }

    public void updateFontName() {
        // Leaves the previous name on screen when the configured font id is unknown.
        FontConfig.FontModel fontModel = FontManager.findFontById(BrowserSettings.readerFont.getValue());
        if (fontModel == null) {
            return;
        }
        fontNameText.setText(fontModel.name);
    }

    public void applyTheme(ReaderConfig.ReaderTheme theme) {
        // A null theme falls back to the app theme's panel colour. With a theme, fontColor tints
        // the icons and text, seek bar tints apply only on API 21 and above, and the
        // current-chapter text gets 80% alpha; a null panelColor returns before the background
        // changes. Color.parseColor throws IllegalArgumentException on an unparsable string.
        int backgroundColor;

        if (theme != null) {
            if (theme.fontColor != null) {
                int fontColor = Color.parseColor(theme.fontColor);
                fontNameText.setTextColor(fontColor);
                fontIcon.setColorFilter(fontColor);
                fontSmallerIcon.setColorFilter(fontColor);
                fontBiggerIcon.setColorFilter(fontColor);
                if (Build.VERSION.SDK_INT >= 21) {
                    fontSizeBar.setProgressTintList(ColorStateList.valueOf(fontColor));
                    fontSizeBar.setThumbTintList(ColorStateList.valueOf(fontColor));
                }
                chapterTitleText.setTextColor(fontColor);
                colorIcon.setColorFilter(fontColor);
                prevChapterButton.setTextColor(fontColor);
                nextChapterButton.setTextColor(fontColor);

                if (Build.VERSION.SDK_INT >= 21) {
                    chapterSeekBar.setProgressTintList(ColorStateList.valueOf(fontColor));
                    chapterSeekBar.setThumbTintList(ColorStateList.valueOf(fontColor));
                }

                nightIcon.setColorFilter(fontColor);
                addToShelfIcon.setColorFilter(fontColor);
                currentChapterText.setTextColor(ColorUtils.withAlpha(fontColor, 0.8f));
            }

            if (theme.panelColor == null) {
                return;
            }
            backgroundColor = Color.parseColor(theme.panelColor);
        } else {
            backgroundColor = ThemeManager.getTheme().panelColor;
        }
        setBackgroundColor(backgroundColor);
    }

    public void bindChapter(String currentHref, boolean reverse, String bookId) {
        // All three values are stored before refreshChapterState, which reads currentHref and
        // reversed.
        this.currentHref = currentHref;
        this.reversed = reverse;
        this.bookId = bookId;
        refreshChapterState();
    }

    public void refreshChapterState() {
        int index = indexOfChapter(currentHref);
        // The raw href, not the title, is shown here, even when the chapter is unknown.
        currentChapterText.setText(currentHref);
        CategoryModel.ItemModel chapter = getChapter(index);
        CategoryModel.ItemModel[] chapters = getChapters();
        // The chapter bar is hidden whenever the current href is not among the reader's chapters.
        if (index < 0 || chapter == null || chapters == null || index >= chapters.length) {
            ViewUtils.hide(chapterBar);
            return;
        } else {
            chapterTitleText.setText(chapter.chapterTitle);
            // Max is length - 1 so each position is one chapter; with ten chapters, index 3 sits
            // at progress 3, or 6 when reversed.
            chapterSeekBar.setMax(chapters.length - 1);
            if (!reversed) {
                chapterSeekBar.setProgress(index);
            } else {
                chapterSeekBar.setProgress(chapters.length - 1 - index);
            }
            ViewUtils.show(chapterBar);
        }
    }

    public float getProgressPercent() {
        // Returns -1 when max is 0 or less, e.g. a single chapter, instead of dividing by zero;
        // otherwise progress 3 of max 9 gives about 0.33. The value is the bar position, so it
        // counts from the last chapter when reversed.
        if (chapterSeekBar.getMax() <= 0) {
            return -1;
        }
        return (float) chapterSeekBar.getProgress() / (float) chapterSeekBar.getMax();
    }
}
