/*
 * Base setting row that holds an id, a type code, a title, the row alpha, a bottom-line flag and
 * optional long-click and touch listeners, all of which the adapter binds to the row view. As the
 * row's click listener it logs an analytics event named after the title, and subclasses call
 * super.onClick before their own handling.
 */
package com.z28j.mango.settings;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ResourceUtils;

import java.util.HashMap;

public class SettingItem2 implements View.OnClickListener {
    public int id;
    /**
     * The adapter casts by this code: 1 to ActionItem, 2 to SwitchItem, 3 to RadioItem and 4 to
     * CheckItem.
     */
    public int type = 0;// 0 空白, 1 图标文字, 2 开关, 3 单选, 4 多选
    public boolean visible = true;
    public String title = null;
    public float alpha = 1;
    public View.OnLongClickListener longClickListener;
    public View.OnTouchListener touchListener;


    public SettingItem2 setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public SettingItem2(int id, int resTitle) {
        this(id, ResourceUtils.getString2(resTitle));
    }

    public SettingItem2(int id, String title) {
        type = 0;
        this.title = title;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        // A null title is reported as an empty name, and the event is sent only while the flag
        // below is on.
        String _title = title == null ? "" : title;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", _title);
        if (AppContext.isCrashCatchEnabled()) {
            MobclickAgent.onEvent(v.getContext(), "SettingItemClick", map);
        }
    }
}
