/*
 * Feeds a list of WebAppCategoryInfo items to an AdapterView, one row per category showing an
 * icon, a name and an info line. getCount reports zero while the list is null. getView reuses rows
 * through a ViewHolder stored as the view's tag. Icons are loaded by the shared ImageLoader, so a
 * reused row either starts a new load or cancels the pending one and clears its image.
 */
package com.z28j.feel.webapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garralia.feel.R;
import com.z28j.gson.model.WebAppCategoryInfo;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.FontUtils;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    /**
     * Used only by getView to build new rows, which are inflated with a null parent.
     */
    LayoutInflater inflater;

    private List<WebAppCategoryInfo> categories;


    public CategoryAdapter(LayoutInflater layoutInflater) {
        inflater = layoutInflater;
    }

    /**
     * 设定内容
     */
    public void setCategories(List<WebAppCategoryInfo> categories) {
        // Only stores the reference; nothing here calls notifyDataSetChanged, so the caller must
        // do that for the list to refresh.
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount there is no null check, so this needs categories to be set and position
        // to be in range.
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.b5, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.iv);
            viewHolder.nameView = (TextView) view.findViewById(R.id.ix);
            viewHolder.infoView = (TextView) view.findViewById(R.id.iw);

            // Font and theme text color are applied only when a row is created, so reused rows
            // keep the values they got then.
            FontUtils.applyFont(view);

            view.setTag(viewHolder);

            viewHolder.nameView.setTextColor(ThemeManager.getTheme().textColor);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WebAppCategoryInfo item = categories.get(position);

        viewHolder.nameView.setText(item.name == null ? "" : item.name);
        viewHolder.infoView.setText(item.info == null ? "" : item.info);
        // Without the cancel, a slow load started for the row's previous item could finish after
        // reuse and show the wrong icon.
        if (item.iconurl != null) {
            ImageLoader.getInstance().displayImage(item.iconurl, viewHolder.icon);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.icon);
            viewHolder.icon.setImageDrawable(null);
        }
        return view;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView infoView;
    }
}
