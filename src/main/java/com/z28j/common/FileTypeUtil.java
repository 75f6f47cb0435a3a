/*
 * Classifies files into a FileType category by their name's extension and maps each category to an
 * icon URL from the online UrlConfig. getFileType handles null and folders before delegating to
 * getFileTypeByName. That method's if-chain returns the first category whose extension list
 * matches. getFileIconUrl falls back to a bundled asset when the config is missing, the type is
 * unmapped or the URL is empty.
 */
package com.z28j.common;

import android.text.TextUtils;

import com.z28j.gson.model.UrlConfig;

import java.io.File;

public class FileTypeUtil {
	public static FileType getFileType(File file) {
		// A null file is treated as a generic file rather than an error.
		if (file == null) {
			return FileType.FILE;
		} else if (file.isDirectory()) {
			return FileType.FOLDER;
		} else {
			return getFileTypeByName(file.getName());
		}
	}

	public static FileType getFileTypeByName(String filename) {
		if (TextUtils.isEmpty(filename)) {
			return FileType.FILE;
		} else {
			// A trailing ".download" suffix is stripped once, so an unfinished
			// "setup.apk.download" classifies as APK.
			if (filename.endsWith(".download")) {
				filename = filename.substring(0, filename.length() - ".download".length());
			}
			// Matching is case-sensitive endsWith, so "REPORT.PDF" falls through to FILE. Branches
			// are tried in order, and the first match wins.
			if (filename.endsWith(".txt")) {
				return FileType.TXT;
			} else if (filename.endsWith(".ini") || filename.endsWith(".log") || filename.endsWith(".log")) {
				return FileType.TEXT;
			} else if (filename.endsWith(".apk")) {
				return FileType.APK;
			} else if (filename.endsWith(".doc") || filename.endsWith(".docx") || filename.endsWith(".wps")) {
				return FileType.DOC;
			} else if (filename.endsWith(".html") || filename.endsWith(".htm") || filename.endsWith(".mht")
					|| filename.endsWith(".mhtml") || filename.endsWith(".xml") || filename.endsWith(".js")
					|| filename.endsWith(".css") || filename.endsWith(".hmt")) {
				return FileType.WEB;
			} else if (filename.endsWith(".rar") || filename.endsWith(".zip") || filename.endsWith(".7z")
					|| filename.endsWith(".iso") || filename.endsWith(".gz") || filename.endsWith(".arj")
					|| filename.endsWith(".jar") || filename.endsWith(".z")) {
				return FileType.RAR;
			} else if (filename.endsWith(".ppt") || filename.endsWith(".pptx")) {
				return FileType.PPT;
			} else if (filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png")
					|| filename.endsWith(".bmp") || filename.endsWith(".gif") || filename.endsWith(".jpfg")
					|| filename.endsWith(".webp") || filename.endsWith(".ico")) {
				return FileType.PHOTO;
			} else if (filename.endsWith(".pdf")) {
				return FileType.PDF;
			} else if (filename.endsWith(".mp3") || filename.endsWith(".wav") || filename.endsWith(".wma")
					|| filename.endsWith(".flac") || filename.endsWith(".aac") || filename.endsWith(".arm")
					|| filename.endsWith(".ram") || filename.endsWith(".mmf") || filename.endsWith(".m4a")
					|| filename.endsWith(".ogg") || filename.endsWith(".ape") || filename.endsWith(".cda")
					|| filename.endsWith(".au") || filename.endsWith(".midi") || filename.endsWith(".mac")) {
				// ".ram" also appears in the movie list below, but this branch is checked first,
				// so such files are MUSIC.
				return FileType.MUSIC;
			} else if (filename.endsWith(".mp4") || filename.endsWith(".avi") || filename.endsWith(".mpg")
					|| filename.endsWith(".mpeg") || filename.endsWith(".vob") || filename.endsWith(".wmv")
					|| filename.endsWith(".rmvb") || filename.endsWith(".asf") || filename.endsWith(".rm")
					|| filename.endsWith(".ram") || filename.endsWith(".3gp") || filename.endsWith(".mkv")
					|| filename.endsWith(".dvd") || filename.endsWith(".ogm") || filename.endsWith(".mov")
					|| filename.endsWith(".mpeg2") || filename.endsWith(".mpeg4") ||
					filename.endsWith(".m3u8") || filename.endsWith("m3u8")) {
				return FileType.MOVIE;
			} else if (filename.endsWith(".link")) {
				return FileType.LINK;
			} else if (filename.endsWith(".xls") || filename.endsWith(".xlsx")) {
				return FileType.EXL;
			} else if (filename.endsWith(".chm")) {
				return FileType.CHM;
			} else if (filename.endsWith(".torrent")) {
				return FileType.BT;
			} else {
				// Unknown extensions, and names without one, end up here.
				return FileType.FILE;
			}
		}
	}
	
	public static String getFileIconUrl(FileType type){
		UrlConfig config = UrlConfigHolder.getUrlConfig();
		// With no config, every type gets the default asset.
		if (config == null) {
			return "assets://filesystem_icon_default.png";
		}
		String icon = null;
		if (type == FileType.TXT) {
			icon = config.file_txt;
		}else if (type == FileType.TEXT) {
			icon = config.file_text;
		}else if (type == FileType.APK) {
			icon = config.file_apk;
		}else if (type == FileType.DOC) {
			icon = config.file_doc;
		}else if (type == FileType.WEB) {
			icon = config.file_web;
		}else if (type == FileType.RAR) {
			icon = config.file_rar;
		}else if (type == FileType.PPT) {
			icon = config.file_ppt;
		}else if (type == FileType.PHOTO) {
			icon = config.file_photo;
		}else if (type == FileType.PDF) {
			icon = config.file_pdf;
		}else if (type == FileType.MUSIC) {
			icon = config.file_music;
		}else if (type == FileType.MOVIE) {
			icon = config.file_movie;
		}else if (type == FileType.LINK) {
			icon = config.file_link;
		}else if (type == FileType.EXL) {
			icon = config.file_exl;
		}else if (type == FileType.CHM) {
			icon = config.file_chm;
		}else if (type == FileType.BT) {
			icon = config.file_bt;
		}
		// FILE and FOLDER have no branch above, so they get the default asset, as does any type
		// whose configured URL is null or empty.
		if (TextUtils.isEmpty(icon)) {
			icon = "assets://filesystem_icon_default.png";
		}
		return icon;
	}

	/**
	 * FOLDER comes only from getFileType for directories; getFileTypeByName never returns it.
	 */
	public enum FileType {
		FILE, FOLDER, TXT, TEXT, APK, DOC, WEB, RAR, PPT, PHOTO, PDF, MUSIC,
		MOVIE, LINK, EXL, CHM, BT
	}
}
