/*
 * Wraps a File for list display. Whether it is a directory is read once at construction. Name,
 * size text, date text, summary, media type and icon URL are computed on first request and then
 * cached. getSummary builds on getSizeText and getDateText, and getTypeName builds on
 * getMediaType, so a first call to one getter can read the file system for several values.
 */
package com.z28j.filebrowser;

import com.z28j.common.FileTypeUtil;
import com.z28j.mango.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileItem {
    private File file;
    private String typeName = null;
    private String name = null;
    private boolean directory = false;
    private String sizeText;
    private String dateText = null;
    private String summary = null;
    private FileTypeUtil.FileType mediaType;
    /**
     * One formatter shared by every item; dates render as a four-digit year, two-digit month and
     * two-digit day joined by hyphens, in the default locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault());

    public FileItem(File file) {
        this.file = file;
        // Captured once, so a later change on disk does not alter how this item is listed or
        // sorted.
        this.directory = file.isDirectory();
    }

    public boolean isDirectory() {
        return this.directory;
    }

    public String getSizeText() {
        // Once cached, the text no longer follows the file's length; the item must be rebuilt to
        // see a new size.
        if (this.sizeText == null) {
            this.sizeText = FileUtils.formatSize(this.file.length());
        }
        return sizeText;
    }

    public String getTypeName() {
        if (this.typeName == null) {
            this.typeName = FileTypeUtil.getFileIconUrl(getMediaType());
        }
        return typeName;
    }

    public String getName() {
        if (this.name == null) {
            this.name = this.file.getName();
        }
        return this.name;
    }

    public File getFile() {
        return this.file;
    }

    public String getDateText() {
        if (this.dateText == null) {
            long time = this.file.lastModified();
            this.dateText = dateFormat.format(new Date(time));
        }
        return dateText;
    }

    public String getSummary() {
        if (this.summary == null) {
            // Size and date text are joined by four spaces, each taken from its own cached getter.
            this.summary = getSizeText() + "    " + getDateText();
        }
        return summary;
    }

    public FileTypeUtil.FileType getMediaType() {
        if (this.mediaType == null) {
            this.mediaType = FileTypeUtil.getFileType(this.file);
        }
        return mediaType;
    }
}
