/*
 * Builds ranked search suggestions by matching a query against bookmarks and browsing history.
 * search fetches both lists, keeps entries whose URL or title contains the query, drops repeated
 * URLs through a shared set so a bookmark wins over a history entry for the same URL, and sorts
 * the merged list by an integer rank where lower comes first.
 */
package com.z28j.feel.nvbar;

import android.text.TextUtils;

import com.z28j.db.dao.History;
import com.z28j.db.dao.Mark;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.mark.BookmarkManager;
import com.z28j.mango.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchSuggestions {

    /**
     * A null query throws at the length check; queries under two characters still run both
     * searches but return an empty list.
     */
    public static List<Suggestion> search(String query) {
        // Queries longer than 100 characters are cut to their first 99 before searching.
        if (query.length() > 100) {
            query = query.substring(0, 99);
        }
        List<Mark> bookmarks = BookmarkManager.getInstance().searchMarks(query);
        final List<History> histories = HistoryManager.getInstance().searchHistory(query);

        Set<String> urls = new HashSet<>();
        List<Suggestion> suggestions = new ArrayList<>();

        if (!TextUtils.isEmpty(query) && query.length() >= 2) {
            if (bookmarks != null) {
                for (Mark bookmark : bookmarks) {
                    String url = bookmark.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    if (urls.contains(url)) {
                        LogUtils.info("UrlSearchUtil", "d: " + url);
                        continue;
                    }
                    // The URL is matched first; if it lacks the query and a title exists, the
                    // title becomes the rank source and its match position is used, and an
                    // unmatched title leaves the entry dropped.
                    int rank, urlPos, titlePos;
                    urlPos = url.indexOf(query);
                    String matchSrc = url;
                    if (urlPos < 0) {
                        String title = bookmark.getTitle();
                        if (title != null) {
                            titlePos = title.indexOf(query);
                            if (titlePos >= 0)
                                urlPos = titlePos;
                            matchSrc = title;
                        }
                    }
                    // Example: query "ab" found at index 8 of a 14-character URL gives (8 - 5) -
                    // 20 + 14 / 6 = -15; the same match from history gives 5 + (8 - 20 + 2) = -5,
                    // so the bookmark sorts ahead.
                    if (urlPos >= 0) {
                        // lower scores sort first; bookmarks are favoured over history
                        rank = (urlPos - 5) - query.length() * 10 + matchSrc.length() / 6;
                        suggestions.add(new Suggestion(
                                1,
                                bookmark.getTitle(),
                                url,
                                rank
                        ));
                        urls.add(url);
                    }
                }
            }

            if (histories != null) {
                // count covers history entries that reach the match test, matched or not; entries
                // skipped for an empty or repeated URL do not count.
                int count = 0;
                for (History history : histories) {
                    String url = history.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    if (urls.contains(url)) {
                        LogUtils.info("UrlSearchUtil", "d: " + url);
                        continue;
                    }
                    int rank, urlPos, titlePos;
                    urlPos = url.indexOf(query);
                    String matchSrc = url;
                    if (urlPos < 0) {
                        String title = history.getTitle();
                        if (title != null) {
                            titlePos = title.indexOf(query);
                            if (titlePos >= 0)
                                urlPos = titlePos;
                            matchSrc = title;
                        }
                    }
                    if (urlPos >= 0) {
                        rank = 5 + (urlPos - query.length() * 10 + matchSrc.length() / 6);
                        suggestions.add(new Suggestion(
                                2,
                                history.getTitle(),
                                url,
                                rank
                        ));
                        urls.add(url);
                    }
                    // only the first five checked history entries are considered
                    count++;
                    if (count >= 5) {
                        break;
                    }
                }
            }

            // Sorts ascending by rank; Collections.sort is stable, so equal ranks keep insertion
            // order and bookmarks stay ahead of equal-ranked history.
            Collections.sort(suggestions, new Comparator<Suggestion>() {
                @Override
                public int compare(Suggestion c1, Suggestion c2) {
                    return c1.rank - c2.rank;
                }
            });
        }
        return suggestions;
    }
}
