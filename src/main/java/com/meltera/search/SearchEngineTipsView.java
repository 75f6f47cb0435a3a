/*
 * Lists search suggestions as plain text rows and reports a tapped one to a TipSelectedListener.
 * setData stores the string array on the UI thread and shows or hides the list. The inline adapter
 * reads the same array for counts and rows. A row click hides the soft keyboard before passing the
 * tip string on. The context must be an Activity, because setData casts it to one.
 */
package com.meltera.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.FontUtils;

public class SearchEngineTipsView extends ListView {

    /**
     * Suggestion array shared by the adapter and the click handler; replaced only inside setData's
     * UI-thread runnable.
     */
    private String[] tips;

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Shows at most eight rows: twelve tips give a count of 8, and null gives 0.
            if (tips == null) {
                return 0;
            }

            if (tips.length > 8) {
                return 8;
            }

            return tips.length;
        }

        @Override
        public Object getItem(int position) {
            if (tips == null) {
                return null;
            }
            //TODO:越界了没判断
            return tips[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are created in code, not inflated; padding is 15 dp converted to pixels, e.g.
            // 30 px at density 2.0. Reused rows keep their padding and font, so only text and
            // colour are set on each bind.
            if (convertView == null) {
                convertView = new TextView(getContext());
                int padding = (int) (15 * getResources().getDisplayMetrics().density);
                convertView.setPadding(padding, padding, padding, padding);
                FontUtils.applyFont(convertView);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tips[position]);
            // Colour is read from the current theme on every bind, so a theme change shows once
            // rows are rebound.
            textView.setTextColor(ThemeManager.getTheme().textColor);

            return textView;
        }
    };

    public SearchEngineTipsView(Context context) {
        super(context);

        init(context);
    }

    public SearchEngineTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SearchEngineTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public interface TipSelectedListener {
        public void onTipSelected(String str);
    }

    private TipSelectedListener listener;

    private void init(Context context) {
        setDivider(new ColorDrawable(StoragePaths.maskColor));
        setDividerHeight(1);
        setAdapter(adapter);
        setSelector(R.color.b2);

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the listener runs, so a search started from the
                // tip does not leave it open.
                imm.hideSoftInputFromWindow(SearchEngineTipsView.this.getWindowToken(), 0);

                String tip = tips[position];
                if (listener != null) {
                    listener.onTipSelected(tip);
                }
            }
        });
    }

    public void setData(final String[] tips) {
        Activity activity = (Activity) getContext();
        // runOnUiThread runs the update at once when already on the UI thread and otherwise posts
        // it, so callers on any thread can use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SearchEngineTipsView.this.tips = tips;
                if (SearchEngineTipsView.this.tips == null || SearchEngineTipsView.this.tips.length == 0) {
                    // INVISIBLE keeps the list's layout space, and the adapter is notified so the
                    // list sees the empty count.
                    setVisibility(View.INVISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    if (getVisibility() != View.VISIBLE) {
                        setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Both setters write the same single listener field; the later call replaces the earlier one.
     */
    public void setListener(TipSelectedListener listener) {
        this.listener = listener;
    }

    public void setSearchTipsListener(TipSelectedListener listener) {
        this.listener = listener;
    }
}
