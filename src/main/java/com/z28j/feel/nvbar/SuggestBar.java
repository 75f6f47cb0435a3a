/*
 * Shows a themed list of Suggestion rows and routes taps to a SuggestListener. showItems swaps the
 * backing list on the UI thread and refreshes the adapter. The adapter builds each row's glyphs,
 * padding and background from the item type. Tapping a row hides the keyboard, records its url in
 * clickedQueries and reports the whole item through onSuggestionSelected. The action icon on the
 * right finds its item through the position in its tag and reports a query string through
 * onQuerySelected instead, while a tap on the bar's empty area goes to onBarClick.
 */
package com.z28j.feel.nvbar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.feel.catalog.BookLinks;
import com.meltera.search.SearchEngineManager;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.view.iconfont.IconFontTextView;
import com.z28j.video.VideoLinks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuggestBar extends LinearLayout {

	private ListView listView;

	private SuggestListener listener;

	/**
	 * Backing list for the adapter, expected to hold only Suggestion objects; showItems replaces
	 * it by reference, so the caller's list becomes the one shown.
	 */
	private List items = new ArrayList();

	private LayoutInflater inflater;

	/**
	 * URLs of tapped rows, added by both row taps and action-icon taps on url-based rows; being a
	 * Set, a url tapped twice is kept once.
	 */
	private Set<String> clickedQueries = new HashSet<String>();

	public SuggestBar(Context context) {
		super(context);

		init(context);
	}

	private void init(final Context context) {
		inflater = LayoutInflater.from(context);
		// Inflates into this view itself (attachToRoot true), so findViewById below searches those
		// children.
		inflater.inflate(R.layout.ao, this, true);

		// consume click events
		setClickable(true);

		listView = (ListView) findViewById(R.id.gs);

		// setup list
		listView.setAdapter(adapter);

		// deal item click
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// hide keyboard
				InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Runs before the bounds check, so even a rejected tap closes the keyboard.
				manager.hideSoftInputFromWindow(getWindowToken(), 0);

				// Rejects positions outside the current list, e.g. -1 or items.size().
				if (position < 0 || position >= items.size()) {
					return;
				}

				Suggestion item = (Suggestion) items.get(position);
				// Recorded before the listener check, so the url is kept even when no listener is
				// set.
				clickedQueries.add(item.url);
				// clear and clipboard items are handled by the action icon
				if (listener != null && item.type != Suggestion.TYPE_CLEAR && item.type != Suggestion.TYPE_GET_VERCODE) {
					listener.onSuggestionSelected(item);
				}

				// Search text that Suggestion re-typed to TYPE_DIRECT does not reach here, so it
				// is never added to search history.
				if (item.type == Suggestion.TYPE_SEARCH) {
					// 只记录搜索，不记录直接访问的
					SearchEngineManager.addSearchHistory(item.text);
				}
			}
		});

		// deal blank click
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onBarClick();
				}
			}
		});

		// Applies the current theme once at construction; showItems reapplies it after every
		// refresh.
		applyTheme(ThemeManager.getTheme());
	}

    /**
     * Uses colors.themeId as the background color value, then notifies the adapter so getView
     * recolors the rows with the theme's selectedColor.
     */
    public void applyTheme(ThemeColors colors) {
        int curColorId = colors.themeId;
        setBackgroundColor(curColorId);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

	/**
	 * The context must be an Activity, because of the cast; runOnUiThread runs the block at once
	 * when already on the UI thread, otherwise it posts it there.
	 */
	public void showItems(final List<?> items, int genSalt) {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// show items
				if (SuggestBar.this.items != null) {
					synchronized (SuggestBar.this.items) {
						if (items != null) {
							SuggestBar.this.items = items;
						} else {
							// clear() empties the list object currently shown, so if that list
							// came from an earlier showItems call, that caller's list is emptied
							// too.
							SuggestBar.this.items.clear();
						}
					}
				}
				adapter.notifyDataSetChanged();
				applyTheme(ThemeManager.getTheme());
			}
		});
	}

	public void setListener(SuggestListener listener) {
		this.listener = listener;
	}

	/**
	 * onSuggestionSelected gets row taps, onQuerySelected gets text, a url or "" from the action
	 * icon, and onBarClick gets taps on the bar outside the rows.
	 */
	public interface SuggestListener {

		void onSuggestionSelected(Suggestion item);

		void onQuerySelected(String query);

		void onBarClick();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	/**
	 * Reads the items field on every call, so it always shows whatever list showItems installed
	 * last.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}

		public Object getItem(int i) {
			// Returns null when i is at or past the end, which itemClickListener treats as no
			// item.
			return (items != null && i < getCount()) ? items.get(i) : null;
		}

		public long getItemId(int i) {
			return i;
		}

		// Reuses convertView and its ViewHolder when given; a new row is inflated, fonted and
		// tagged with a holder once, and its action icon gets the shared itemClickListener.
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewHolder;
			if (convertView == null) {
				view = inflater.inflate(R.layout.az,
						null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) view.findViewById(R.id.hn);
				viewHolder.subtitleView = (TextView) view
						.findViewById(R.id.hm);
				viewHolder.leftIcon = (IconFontTextView) view
						.findViewById(R.id.hk);
				viewHolder.actionIcon = (IconFontTextView) view
						.findViewById(R.id.hl);
				FontUtils.applyFont(view);
				view.setTag(viewHolder);
				viewHolder.actionIcon.setOnClickListener(itemClickListener);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) convertView.getTag();
			}

            // Colors are set on every bind, not only on inflate, so recycled rows follow a theme
            // change after notifyDataSetChanged.
            ThemeColors themeColors = ThemeManager.getTheme();
			viewHolder.titleView.setTextColor(themeColors.selectedColor);
			viewHolder.subtitleView.setTextColor(themeColors.selectedColor);
            viewHolder.leftIcon.setColorFilter(themeColors.selectedColor);
			viewHolder.actionIcon.setColorFilter(themeColors.selectedColor);

			// A position past the end keeps the recoloured view but gets no content.
			if (position >= items.size()) {
				return view;
			}

			Suggestion item = (Suggestion)items.get(position);
			viewHolder.titleView.setText(item.text);
			viewHolder.subtitleView.setText(item.url);

			// The action-icon padding defaults to 14dp, and clear and clipboard rows raise it to
			// 16dp. Every listed type sets the left padding to 3dp; an unknown type keeps 0.
			int actionViewPadding = DisplayUtils.dpToPx(14.0f);
			int leftViewPadding = 0;
			// Each type picks its left glyph and whether the subtitle (the url) shows; it is
			// visible only for direct and guessed direct rows.
			switch (item.type) {
			case Suggestion.TYPE_SEARCH:
				viewHolder.leftIcon.setVisibility(View.VISIBLE);
				viewHolder.leftIcon.setImageResource(R.string.na);
				viewHolder.actionIcon.setImageResource(R.string.lq);
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.subtitleView.setVisibility(View.GONE);
				leftViewPadding = DisplayUtils.dpToPx(3.0f);
				break;
			case Suggestion.TYPE_DIRECT:
				viewHolder.leftIcon.setVisibility(View.VISIBLE);
				viewHolder.leftIcon.setImageResource(R.string.lt);
				viewHolder.actionIcon.setImageResource(R.string.lq);
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.subtitleView.setVisibility(View.VISIBLE);
				leftViewPadding = DisplayUtils.dpToPx(3.0f);
				break;
			case Suggestion.TYPE_DIRECT_GUESS:
				viewHolder.leftIcon.setVisibility(View.VISIBLE);
				viewHolder.leftIcon.setImageResource(R.string.m2);
				viewHolder.actionIcon.setImageResource(R.string.lq);
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.subtitleView.setVisibility(View.VISIBLE);
				leftViewPadding = DisplayUtils.dpToPx(3.0f);
				break;
			case Suggestion.TYPE_HISTORY:
				viewHolder.leftIcon.setVisibility(View.VISIBLE);
				viewHolder.leftIcon.setImageResource(R.string.mf);
				viewHolder.actionIcon.setImageResource(R.string.lq);
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.subtitleView.setVisibility(View.GONE);
				leftViewPadding = DisplayUtils.dpToPx(3.0f);
				break;
			case Suggestion.TYPE_BOOK_HISTORY:
				viewHolder.leftIcon.setVisibility(View.VISIBLE);
				viewHolder.leftIcon.setImageResource(R.string.m1);
				viewHolder.actionIcon.setImageResource(R.string.lq);
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.subtitleView.setVisibility(View.GONE);
				leftViewPadding = DisplayUtils.dpToPx(3.0f);
				break;
			// These rows hide the left icon and use their own action glyph; a tap on the row body
			// never reaches the listener for them, only the action icon acts.
			case Suggestion.TYPE_CLEAR:
			case Suggestion.TYPE_GET_VERCODE:
				viewHolder.leftIcon.setVisibility(View.GONE);
				viewHolder.actionIcon.setImageResource(R.string.np);
				viewHolder.titleView.setText(item.text);
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.subtitleView.setVisibility(View.GONE);
				leftViewPadding = DisplayUtils.dpToPx(3.0f);
				actionViewPadding = DisplayUtils.dpToPx(16.0f);
				break;
			// An unknown type leaves whatever visibility and glyphs the recycled view had from its
			// last bind.
			default:
				break;
			}

			// For url rows the type glyph is overridden by link kind. The checks run in order:
			// category-only, then book, then video. The first match wins, and a url matching none
			// keeps the type glyph.
			if (item.type == Suggestion.TYPE_DIRECT_GUESS || item.type == Suggestion.TYPE_DIRECT) {
				if (BookLinks.isCategoryOnlyUrl(item.url)) {
					viewHolder.leftIcon.setImageResource(R.string.lr);
				} else if (BookLinks.isBookUrl(item.url)) {
					viewHolder.leftIcon.setImageResource(R.string.ls);
				} else if (VideoLinks.isVideoUrl(item.url)) {
					viewHolder.leftIcon.setImageResource(R.string.mz);
				}
			}

			viewHolder.leftIcon.setPadding(leftViewPadding, leftViewPadding, leftViewPadding, leftViewPadding);
			viewHolder.actionIcon.setPadding(actionViewPadding, actionViewPadding, actionViewPadding, actionViewPadding);

			// itemClickListener finds the item through this tag, so it is reset on each bind of a
			// recycled row.
			viewHolder.actionIcon.setTag(position);

            // Both branches set a background, so a recycled row never keeps the other kind's
            // background.
            if (item.type == Suggestion.TYPE_CLEAR || item.type == Suggestion.TYPE_GET_VERCODE) {
                view.setBackgroundResource(R.color.b2);
		    } else {
                view.setBackgroundResource(R.drawable.i);
            }

			return view;
		}

		// Caches the four child views of a row so rebinding skips findViewById.
		class ViewHolder {
			public TextView titleView;
			public TextView subtitleView;
			public IconFontTextView leftIcon;
			public IconFontTextView actionIcon;
		}
	};

	/**
	 * One listener shared by all action icons; the row it acts on comes from the position tag set
	 * in getView.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View view) {
			// getItem returns null for a position no longer inside items, and that ends the click
			// below.
			Integer position = (Integer) view.getTag();
			Suggestion item = (Suggestion) adapter.getItem(position);
			if (listener == null || item == null) {
				return;
			}

			// Search and history rows send their text and url-based rows send their url. Clear and
			// clipboard rows do their side effect first, then send an empty query.
			switch (item.type) {
			case Suggestion.TYPE_SEARCH:
			case Suggestion.TYPE_HISTORY:
				listener.onQuerySelected(item.text);
				break;
			case Suggestion.TYPE_CLEAR:
				// Clears the saved search history before sending the empty query.
				SearchEngineManager.clearHistory();
				listener.onQuerySelected("");
				break;
			case Suggestion.TYPE_DIRECT:
			case Suggestion.TYPE_DIRECT_GUESS:
			case Suggestion.TYPE_BOOK_HISTORY:
				listener.onQuerySelected(item.url);
				clickedQueries.add(item.url);
				break;
			case Suggestion.TYPE_GET_VERCODE:
				// Stores the current short clipboard text under LastDealClipboardUrl only when
				// there is some; the empty query is sent either way.
				String lastClipboardText = ClipboardUtils.getShortClipboardText();
				if (lastClipboardText != null) {
					PreferenceStore.putString("LastDealClipboardUrl", lastClipboardText);
				}
				listener.onQuerySelected("");
				break;
			default:
				break;
			}
		}
	};

}
