/*
 * Holds one suggestion row: a type code from the constants below, display text, url and rank. The
 * constructor calls classify last, so the type and url a caller passes may change before the
 * object is used.
 */
package com.z28j.feel.nvbar;

import android.text.TextUtils;

import com.z28j.mango.util.UrlUtils;

public class Suggestion {

	public static final int TYPE_SEARCH = 0;

	public static final int TYPE_DIRECT = 1;

	public static final int TYPE_DIRECT_GUESS = 2;

	public static final int TYPE_HISTORY = 3;

	public static final int TYPE_BOOK_HISTORY = 4;

	public static final int TYPE_CLEAR = 5;

    public static final int TYPE_GET_VERCODE = 6;

	public int rank = 0;

	public int type;

	public String text;

	public String url;

	public Suggestion(int type, String text, String url, int rank) {
		super();
		this.type = type;
		this.text = text;
		this.url = url;
		this.rank = rank;

		classify();
	}

	// a search text that looks like a host or an IP gets its url filled in
	private void classify() {
		if (type == TYPE_SEARCH && !TextUtils.isEmpty(text)) {
			String url = UrlUtils.normalizeUrl(text);
			// Only these six endings or an IP url qualify; any other result, or a null from
			// normalizeUrl, leaves the row a search.
			if (url != null && (url.endsWith(".com") || url.endsWith(".cn") || url.endsWith(".org") || url.endsWith(".net")
                    || url.endsWith(".me") || url.endsWith(".io") || UrlUtils.isIpUrl(url))) {
				type = TYPE_DIRECT;
				this.url = url;
			}
		}
	}

}
