/*
 * Builds a horizontal bar of a query field and four text views in code, and turns each user action
 * into one FindListener call: every edit sends the whole query, the keyboard's action and the next
 * button ask for the next match, and the previous and close buttons do as named. The owner feeds
 * results back through setFindMatch. open and close show or hide the bar and manage keyboard and
 * focus; the listener may be null, in which case the actions are ignored.
 */
package com.z28j.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.mango.theme.ThemeColors;

/**
 * Find-in-page bar: query field, match counter, previous / next and close buttons.
 */
public class FindInPageView extends LinearLayout {

    public interface FindListener {
        void onFindNext();

        void onFindQuery(String query);

        void onFindPrevious();

        void onFindClose();
    }

    private EditText queryInput;
    private TextView matchText;
    private TextView previousButton;
    private TextView nextButton;
    private TextView closeButton;
    private FindListener listener;

    public FindInPageView(Context context) {
        this(context, null);
    }

    public FindInPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        queryInput = new EditText(context);
        queryInput.setSingleLine(true);
        queryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryInput.setBackground(null);
        // Zero width with weight 1 lets the query field take the space left by the fixed-size
        // labels.
        addView(queryInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Starts empty; setFindMatch fills it once results arrive.
        matchText = addText(context, "");
        previousButton = addText(context, "Prev");
        nextButton = addText(context, "Next");
        closeButton = addText(context, "Close");

        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the stale count on each edit, and the listener gets every intermediate
                // string, including an empty one when the field is cleared.
                matchText.setText("");
                if (listener != null) {
                    listener.onFindQuery(s.toString());
                }
            }
        });
        queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (listener != null) {
                    // Any editor action, not only search, goes to the next match; returning true
                    // consumes it.
                    listener.onFindNext();
                }
                return true;
            }
        });
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFindPrevious();
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFindNext();
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFindClose();
                }
            }
        });
    }

    private TextView addText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // 8 dp in pixels, e.g. 16 px at density 2.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setListener(FindListener listener) {
        this.listener = listener;
    }

    /**
     * Labels and buttons use the text colour; the match count and hint use the hint colour.
     */
    public void applyTheme(ThemeColors theme) {
        queryInput.setTextColor(theme.textColor);
        queryInput.setHintTextColor(theme.hintColor);
        matchText.setTextColor(theme.hintColor);
        previousButton.setTextColor(theme.textColor);
        nextButton.setTextColor(theme.textColor);
        closeButton.setTextColor(theme.textColor);
    }

    /**
     * Shows the bar with an empty query and brings up the keyboard.
     */
    public void open() {
        setVisibility(VISIBLE);
        // Clearing the text triggers afterTextChanged, so an attached listener receives an empty
        // query here.
        queryInput.setText("");
        matchText.setText("");
        queryInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(queryInput, 0);
        }
    }

    public void close() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard before the field loses focus and the bar is gone.
            imm.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
        }
        queryInput.clearFocus();
        setVisibility(GONE);
    }

    /**
     * Shows "current/count" (1-based) once matches are known, "0/0" when there are none.
     */
    public void setFindMatch(int currentIndex, int matchCount, boolean isDoneCounting) {
        // With no matches the count stays blank until counting is done: (0, 0, false) shows
        // nothing, (0, 0, true) shows 0/0.
        if (matchCount <= 0) {
            matchText.setText(isDoneCounting ? "0/0" : "");
            return;
        }
        // currentIndex is 0-based: (2, 5, any) shows 3/5; isDoneCounting is ignored once there are
        // matches.
        matchText.setText((currentIndex + 1) + "/" + matchCount);
    }
}
