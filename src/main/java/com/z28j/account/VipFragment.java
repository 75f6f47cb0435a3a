/*
 * Builds a VIP purchase screen on top of a settings list. It puts an image header above the list
 * and fills the rows from a goods config looked up by path. Each listed good gets one purchase
 * row, and two more rows open an exchange dialog. If createItems runs before createContentView,
 * headerImage is still null and the config's picture is skipped.
 */
package com.z28j.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.garralia.feel.R;
import com.z28j.feel.pay.PayManager;
import com.z28j.gson.model.GoodsConfig;
import com.z28j.mango.settings.ActionItem;
import com.z28j.mango.settings.SettingItem2;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.setting.SettingListFragment;

import java.util.ArrayList;

public class VipFragment extends SettingListFragment {

    /**
     * Set only when the base content view is a ListView, and null otherwise, which is why
     * createItems checks it before loading the picture.
     */
    private ImageView headerImage;

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.createContentView(layoutInflater, viewGroup, bundle);
        // Any other view type is returned unchanged and gets no header.
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            headerImage = new ImageView(getHostActivity());
            headerImage.setPadding(0, DisplayUtils.dpToPx(10.0F), 0, 0);
            headerImage.setScaleType(ImageView.ScaleType.CENTER);
            listView.addHeaderView(headerImage);
        }
        return view;
    }

    @Override
    protected String getDefaultTitle() {
        return "VipFragment";
    }

    @Override
    protected ArrayList<SettingItem2> createItems() {
        // The title is chosen again each time the items are built, so it follows the current VIP
        // status.
        setTitleResId(AccountManager.getInstance().isVip() ? R.string.sb : R.string.o_);
        GoodsConfig config = I18nUtils.getObject("root/half_year_update/goods_config", GoodsConfig.class);
        // With no config, the base class items are used and no header picture is loaded.
        if (config == null) {
            return super.createItems();
        } else {
            if (headerImage != null && config.top_card_img_url != null) {
                ImageLoaderUtils.loadImageCached(config.top_card_img_url, headerImage);
            }
            ArrayList<SettingItem2> items = new ArrayList<>();
            items.add(new SettingItem2(0, ""));
            items.add(AccountManager.getInstance().isVip() ? new SettingItem2(0, R.string.sa) : new SettingItem2(0, R.string.o9));
            // Each good becomes one row with its name as the label and its price as the second
            // text, and tapping it starts an order for that good's id.
            for (final GoodsConfig.GoodsInfo goods : config.vip_goods_list) {
                items.add(new ActionItem(0, 0, goods.name, goods.price, new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        // Because goods is final per iteration, each listener keeps its own good
                        // rather than the last one in the loop.
                        new PayManager().payOrder(goods.goods_id);
                    }
                }));
            }
            items.add(new SettingItem2(0, ""));
            items.add(new SettingItem2(0, ""));
            items.add(new SettingItem2(0, R.string.k8));
            // Both exchange rows open the same dialog and differ only in the string resource
            // passed to it.
            items.add(new ActionItem(0, 0, R.string.k9, "", new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    AccountDialogs.showExchangeDialog(VipFragment.this, ResourceUtils.getString2(R.string.qf));
                }
            }));
            items.add(new ActionItem(0, 0, R.string.ka, "", new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    AccountDialogs.showExchangeDialog(VipFragment.this, ResourceUtils.getString2(R.string.vl));
                }
            }));

            return items;
        }
    }
}
