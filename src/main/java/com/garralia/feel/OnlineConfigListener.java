/*
 * Receives the loaded online config from ConfigManager, which HomeActivity registers at start-up
 * together with the launch URL. It re-initialises RPC, reloads the magsite centres and online
 * plugins, publishes config events, and updates the load-finish percentage before relaying out the
 * browser. It then copies share settings from the URL config and the share config into
 * ShareHelper's static fields. Last, it notifies ad blocking when no remote config exists.
 */
package com.garralia.feel;

import android.text.TextUtils;

import com.z28j.adblock.AdBlockManager;
import com.z28j.common.UrlConfigHolder;
import com.z28j.feel.intercept.PluginManager;
import com.z28j.gson.model.ShareConfig;
import com.z28j.magsite.cache.CenterIndexLoader;
import com.z28j.mango.config.ConfigLoadListener;
import com.z28j.mango.config.node.IndexConfig;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.share.ShareHelper;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.task.ValueTask;
import com.z28j.mango.util.I18nUtils;
import com.z28j.rpc.RpcManager;

class OnlineConfigListener implements ConfigLoadListener {
    final HomeActivity activity;
    /**
     * The launch intent's data string; empty or null means the app was opened without a URL.
     */
    final String url;

    OnlineConfigListener(HomeActivity homeActivity, String url) {
        this.activity = homeActivity;
        this.url = url;
    }

    @Override
    public void onConfigLoaded(IndexConfig indexConfig) {
        RpcManager.initialize();
        CenterIndexLoader.getInstance().loadDefaultCenters("root/half_year_update/magsite_centers");
        PluginManager.getInstance().fetchOnlinePlugins();
        // The result callback is tied to the activity's configTask, which HomeActivity cancels and
        // clears when it releases its resources; the initial page is loaded only when no URL was
        // passed in.
        TaskScheduler.submitValue(this.activity.configTask, new ValueTask(null) {
            @Override
            public void onResult(Object obj) {
                EventBus.getInstance().publish("EVENT_ONLINE_CONFIG_CHANGE");
                if (TextUtils.isEmpty(OnlineConfigListener.this.url)) {
                    OnlineConfigListener.this.activity.loadInitialPage();
                }
            }
        });
        EventBus.getInstance().publish("EVENT_ONLINE_CONFIG_UPDATE");
        // Falls back to the current value when the key is absent, so the initial 100 stays unless
        // the config overrides it.
        AppConstants.loadFinishPercent = I18nUtils.getLong("root/half_year_update/load_finish_percent", AppConstants.loadFinishPercent);
        // refreshLayout posts to the UI thread because this callback runs on the config thread.
        this.activity.refreshLayout();
        // Without a URL config the previous ShareHelper values are kept; otherwise each field is
        // overwritten, with null where the config field is null.
        if (UrlConfigHolder.getUrlConfig() != null) {
            ShareHelper.iconQq = UrlConfigHolder.getUrlConfig().share_qq;
            ShareHelper.iconWechatFriend = UrlConfigHolder.getUrlConfig().share_wx;
            ShareHelper.iconWechatTimeline = UrlConfigHolder.getUrlConfig().share_pyq;
            ShareHelper.shareTitle = UrlConfigHolder.getUrlConfig().share_qz;
            ShareHelper.iconWeibo = UrlConfigHolder.getUrlConfig().share_wb;
            ShareHelper.iconAlipay = UrlConfigHolder.getUrlConfig().share_zfb;
            ShareHelper.iconCopy = UrlConfigHolder.getUrlConfig().share_copy;
            ShareHelper.iconSms = UrlConfigHolder.getUrlConfig().share_sms;
            ShareHelper.iconMore = UrlConfigHolder.getUrlConfig().share_more;
            ShareHelper.iconQrcode = UrlConfigHolder.getUrlConfig().share_qrcode;
            ShareHelper.iconCopyLink = UrlConfigHolder.getUrlConfig().share_link;
            ShareHelper.shareSubject = UrlConfigHolder.getUrlConfig().qrcode_url;
        }
        ShareConfig shareConfig = I18nUtils.getObject("root/year_update/share_config", ShareConfig.class);
        // A missing share config leaves these ShareHelper fields unchanged.
        if (shareConfig != null) {
            ShareHelper.defaultIcon = shareConfig.mWechatImgUrl;
            ShareHelper.descriptionFormat = shareConfig.mQRCodeImgUrl;
            ShareHelper.iconSizeDp = shareConfig.codeSize;
            ShareHelper.spanCount = shareConfig.codeMargingLeft;
            ShareHelper.maxAppCount = shareConfig.codeMarginTop;
            ShareHelper.cacheSize = shareConfig.textMarginLeft;
            ShareHelper.thumbnailSize = shareConfig.textMarginTop;
            ShareHelper.retryCount = shareConfig.textWidth;
            ShareHelper.timeoutMs = shareConfig.textSize;
            ShareHelper.maxRecentCount = shareConfig.textMaxLength;
            ShareHelper.density = shareConfig.textSpacingmult;
            ShareHelper.lastShareText = shareConfig.textColor;
            ShareHelper.shareEnabled = shareConfig.blodText;
        }
        // Ad blocking is notified only when it has no remote config yet.
        if (AdBlockManager.getInstance().getRemoteConfig() == null) {
            AdBlockManager.getInstance().notifyConfigChanged();
        }
    }
}
