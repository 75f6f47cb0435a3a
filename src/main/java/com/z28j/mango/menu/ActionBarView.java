/*
 * Lays out a row of action buttons, one ActionItemView per ActionItem, with a one-pixel line view
 * added to the same layout. Views are pooled in itemViews and reused by position on each setItems
 * call, and the setters apply to every pooled view.
 */
package com.z28j.mango.menu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.z28j.mango.R;

import java.util.ArrayList;
import java.util.List;

public class ActionBarView extends RelativeLayout {

    private LinearLayout container;
    /**
     * Only ever grows, so it can hold more views than the row currently shows, and the loops below
     * reach those hidden views too.
     */
    private List<ActionItemView> itemViews = new ArrayList<>();

    public ActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        View line = new View(context);
        line.setBackgroundResource(R.color.line_color);
        addView(line, LayoutParams.MATCH_PARENT, 1);
    }

    public void setItemCount(int count) {
        for (ActionItemView v : itemViews) {
            v.setCount(count);
        }
    }

    public void setItemEnabled(int id, boolean enabled) {
        for (ActionItemView v : itemViews) {
            // Items never given an id all share the default 0, so one call can toggle several of
            // them.
            if (v.getModel() != null && v.getModel().id == id) {
                v.setTotalEnalble(enabled);
            }
        }
    }

    public void setItems(List<ActionItem> items) {
        this.container.removeAllViews();
        if (items == null) {
            return;
        }
        int index = 0;
        for (ActionItem item : items) {
            ActionItemView view;
            // Reuse the view at the same position if one exists; otherwise create one and keep it
            // for later calls.
            if (index < itemViews.size()) {
                view = itemViews.get(index);
            } else {
                view = new ActionItemView(getContext());
                itemViews.add(view);
            }
            view.setModel(item);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Every item gets weight 1, so the row splits evenly: three items in a 300 px row get
            // 100 px each.
            params.weight = 1;
            container.addView(view, params);
            ++index;
        }
    }
}
