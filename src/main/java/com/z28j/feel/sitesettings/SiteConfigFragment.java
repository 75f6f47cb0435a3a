/*
 * A settings page for one site, keyed by the host of the URL given to setUrl. createItems builds
 * these rows: an ad-block switch backed by AdBlockManager's whitelist; three rows that open
 * sub-pages for user agent, no-picture and open-intent modes; switches for popup blocking and
 * skynet; and a row that deletes the site's settings. Per-site values go through
 * SiteConfigManager. Rows are fully opaque when the host has its own override and dimmed to 0.8
 * when the global value applies. The two per-site switches and the delete row end with
 * refreshItems, so values and opacity are rebuilt.
 */
package com.z28j.feel.sitesettings;

import android.widget.CompoundButton;

import com.garralia.feel.R;
import com.z28j.adblock.AdBlockManager;
import com.z28j.mango.settings.ActionItem;
import com.z28j.mango.settings.SettingItem2;
import com.z28j.mango.settings.SwitchItem;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.setting.BaseListFragment;
import com.z28j.setting.SettingListFragment;
import com.z28j.setting.config.NoPictureModel;
import com.z28j.setting.config.OpenIntentModel;
import com.z28j.setting.config.UAModel;

import java.util.ArrayList;

public class SiteConfigFragment extends BaseListFragment {

    private String url;

    @Override
    protected String getDefaultTitle() {
        return "SiteConfigFragment";
    }

    /**
     * Must be called before the page is shown, since the title and every row take the host from
     * this URL.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        setTitle(ResourceUtils.getString2(R.string.tw) + "(" + UrlUtils.getHost(url) +")");
    }

    @Override
    protected ArrayList<SettingItem2> createItems() {
        final String host = UrlUtils.getHost(url);

        ArrayList<SettingItem2> items = new ArrayList<>();
        items.add(new SettingItem2(0, null));
        items.add(new SettingItem2(0, ResourceUtils.getString2(R.string.hd)));

        // The switch shows ad blocking as on when the host is not whitelisted, so checked means
        // blocking is active.
        SettingItem2 adblockAction = new SwitchItem(0, 0,
                ResourceUtils.getString2(R.string.ho),
                !AdBlockManager.getInstance().isWhitelisted(host), new SwitchItem.CheckedListener() {
            @Override
            public void onCheckChanged(CompoundButton button, boolean isChecked) {
                // Returns early when the new state already matches the whitelist, so add or remove
                // runs only on a real change.
                if (isChecked == !AdBlockManager.getInstance().isWhitelisted(host)) {
                    return;
                }

                // Checking removes the host from the whitelist, which turns blocking on.
                // Unchecking adds it, which turns blocking off.
                if (isChecked) {
                    AdBlockManager.getInstance().removeWhiteListDomain(host);
                } else {
                    AdBlockManager.getInstance().addWhiteListDomain(host);
                }
            }
        });
        items.add(adblockAction);

        items.add(new SettingItem2(0, null));
        items.add(new SettingItem2(0, ResourceUtils.getString2(R.string.tv)));


        // Returns the host's own UAModel if it has one, else the global model, so the summary
        // shows whichever value applies.
        final UAModel uaModel = SiteConfigManager.getInstance().getUaModel(host);
        SettingItem2 userAgentAction = new ActionItem(0, 0,
                ResourceUtils.getString2(R.string.v8), UAModel.getName(uaModel.getValue()),
                new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        SettingListFragment f = SettingListFragment.newInstance("UaSettingFragment");
                        // Passes the host to the sub-page through its tabId field.
                        f.tabId = host;
                        pushPage(f);
                    }
                }).setAlpha(SiteConfigManager.getInstance().isModelSet(host, SiteConfigManager.SITE_TYPE_UA) ? 1f : 0.8f);
        items.add(userAgentAction);


        final NoPictureModel noPictureModel = SiteConfigManager.getInstance().getNoPictureModel(host);
        SettingItem2 noPictureAction = new ActionItem(0, 0,
                ResourceUtils.getString2(R.string.dh), NoPictureModel.getName(noPictureModel.getValue()),
                new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        SettingListFragment f = SettingListFragment.newInstance("NoPictureModeSettingFragment");
                        f.tabId = host;
                        pushPage(f);
                    }
                }).setAlpha(SiteConfigManager.getInstance().isModelSet(host, SiteConfigManager.SITE_TYPE_NOPICTURE) ? 1f : 0.8f);
        items.add(noPictureAction);



        final OpenIntentModel openIntentModel = SiteConfigManager.getInstance().getOpenIntentModel(host);
        SettingItem2 openIntentAction = new ActionItem(0, 0,
                ResourceUtils.getString2(R.string.c2), OpenIntentModel.getName(openIntentModel.getValue()),
                new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        SettingListFragment f = SettingListFragment.newInstance("OpenIntentModeSettingFragment");
                        f.tabId = host;
                        pushPage(f);
                    }
                }).setAlpha(SiteConfigManager.getInstance().isModelSet(host, SiteConfigManager.SITE_TYPE_OPENINTENT)? 1f : 0.8f);
        items.add(openIntentAction);


        SettingItem2 popupAction = new SwitchItem(0, 0,
                ResourceUtils.getString2(R.string.c1),
                SiteConfigManager.getInstance().getPopupBlockModel(host).getValue(),
                new SwitchItem.CheckedListener() {
                    @Override
                    public void onCheckChanged(CompoundButton button, boolean isChecked) {
                        // The order matters. setSiteFlag writes the flag and reloads, which
                        // creates a per-host popup model, so the next getPopupBlockModel returns
                        // that model. Swapping the two lines would write isChecked into the global
                        // BrowserSettings.blockPopupWindow instead.
                        SiteConfigManager.getInstance().setSiteFlag(host, SiteConfigManager.SITE_TYPE_NOPOPUP, true);
                        SiteConfigManager.getInstance().getPopupBlockModel(host).setValue(isChecked);
                        // Rebuilds the rows so this switch now shows at full opacity for the new
                        // override.
                        refreshItems();
                    }
                }).setAlpha(SiteConfigManager.getInstance().isModelSet(host, SiteConfigManager.SITE_TYPE_NOPOPUP) ? 1f : 0.8f);
        items.add(popupAction);

        SettingItem2 skynetAction = new SwitchItem(0, 0,
                ResourceUtils.getString2(R.string.fq),
                SiteConfigManager.getInstance().getSkynetModel(host).getValue(),
                new SwitchItem.CheckedListener() {
                    @Override
                    public void onCheckChanged(CompoundButton button, boolean isChecked) {
                        // Same order as the popup switch: the flag goes first so setValue lands on
                        // the per-host skynet model, not on BrowserSettings.skynet.
                        SiteConfigManager.getInstance().setSiteFlag(host, SiteConfigManager.SITE_TYPE_SKYNET, true);
                        SiteConfigManager.getInstance().getSkynetModel(host).setValue(isChecked);
                        refreshItems();
                    }
                }).setAlpha(SiteConfigManager.getInstance().isModelSet(host, SiteConfigManager.SITE_TYPE_SKYNET) ? 1f : 0.8f);
        items.add(skynetAction);


        items.add(new SettingItem2(0, null));

        SettingItem2 deleteAction = new ActionItem(0, 0,
                ResourceUtils.getString2(R.string.si),
                null,
                new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        // Drops every flag for the host and reloads. After refreshItems, all rows
                        // except the ad-block switch show global values; the whitelist lives in
                        // AdBlockManager and is kept.
                        SiteConfigManager.getInstance().removeSite(host);
                        refreshItems();
                    }
                });

        items.add(deleteAction);
        return items;
    }
}
