/*
 * Builds the about/support page: a fragment that shows market-rating and tip links, up to three
 * purchasable support cells, and an optional right-hand title-bar button. createContentView
 * inflates the layout and hides sections based on the channel and the showStars flag. onViewReady
 * then fills the cells and texts from the "support_config" JSON, and looks up "about_config"
 * through a scheduled task to add the right button. Every purchase or exchange action goes through
 * runWithLogin, which either runs the action at once or runs it after a successful login page.
 */
package com.z28j.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.account.AccountDialogs;
import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragment;
import com.z28j.feel.pay.PayManager;
import com.app.feel.webview.SingleWebFragment;
import com.z28j.gson.model.AboutConfig;
import com.z28j.gson.model.SptCellInfo;
import com.z28j.gson.model.SptInfo;
import com.z28j.gson.model.UrlConfig;
import com.z28j.common.UrlConfigHolder;
import com.z28j.mango.frame.ActionButton;
import com.z28j.mango.frame.FragmentStateListener;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.dialog.MessageDialog;

/**
 * 关于，同时支持打赏
 */
public class SupportFragment extends PageFragment {
    /**
     * The three cells are bound in onViewReady; dollarIcon and starIcon are only filled when a
     * UrlConfig is available.
     */
    private ImageView dollarIcon;
    private SupportCellView[] supportCells;
    private ImageView starIcon;
    private TextView giveStarsView;
    private TextView aboutText;
    private TextView spInfoText;

    /**
     * Only read inside createContentView, so it must be set before the view is created to take
     * effect; when true (and the channel is not hidden), the R.id.ca view and the rating link are
     * hidden.
     */
    public boolean showStars = false;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.q, container, false);

        setTitleResId(R.string.fz);

        dollarIcon = ((ImageView) view.findViewById(R.id.c9));
        // The array size fixes the most cells onViewReady will bind, whatever the length of the
        // configured goods list.
        supportCells = new SupportCellView[3];
        supportCells[0] = (SupportCellView) view.findViewById(R.id.cc);
        supportCells[1] = (SupportCellView) view.findViewById(R.id.cd);
        supportCells[2] = (SupportCellView) view.findViewById(R.id.ce);
        starIcon = (ImageView) view.findViewById(R.id.c8);
        aboutText = ((TextView) view.findViewById(R.id.cg));

        // With no UrlConfig both icons keep whatever the layout gives them.
        UrlConfig urlConfig = UrlConfigHolder.getUrlConfig();
        if (urlConfig != null) {
            ImageLoaderUtils.loadImageCached(urlConfig.icon_dollar, dollarIcon);
            ImageLoaderUtils.loadImageCached(urlConfig.icon_star, starIcon);
        }

        // 给各大市场打星
        giveStarsView = ((TextView) view.findViewById(R.id.c7));
        giveStarsView.setTextColor(ThemeManager.getTheme().textColor);
        giveStarsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.reportClick("GiveStarsClick");
                PackageUtils.openSelfMarket();
            }
        });

        spInfoText = ((TextView) view.findViewById(R.id.ci));
        // A null config or a null hiddenChannels list leaves every section visible; the channel
        // check takes priority over showStars, so a hidden channel ignores that flag.
        SptInfo info = I18nUtils.getObject("root/half_year_update/support_config", SptInfo.class);
        String ch = PackageUtils.getRealChannel(AppContext.getContext());
        if (ch != null && info != null && info.hiddenChannels != null &&
                info.hiddenChannels.contains(ch)) {
            ViewUtils.hide(view.findViewById(R.id.cb));
            ViewUtils.hide(view.findViewById(R.id.c_));
            ViewUtils.hide(spInfoText);
        } else if (showStars) {
            ViewUtils.hide(view.findViewById(R.id.ca));
            ViewUtils.hide(giveStarsView);
        }

        return view;
    }

    @Override
    protected String getDefaultTitle() {
        return "SUF";
    }

    /**
     * Runs the action at once when logged in; otherwise asks first, and on consent pushes a
     * LoginFragment whose state listener runs the action only if the user is logged in when that
     * page restores state. Declining, or returning without logging in, means the action never
     * runs.
     */
    public void runWithLogin(final Runnable run) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            final MessageDialog dialog = new MessageDialog(getHostActivity());
            dialog.setTitle(R.string.ga);
            dialog.setContentRes(R.string.u5);
            dialog.setLeftButton(ResourceUtils.getString2(R.string.in), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightButton(ResourceUtils.getString2(R.string.q6), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginFragment loginFragment = new LoginFragment();
                    loginFragment.setStateListener(new FragmentStateListener() {
                        @Override
                        public void saveState(int requestCode, Object state) {

                        }

                        @Override
                        public void restoreState(int requestCode, Object state) {
                            if (AccountManager.getInstance().isLoggedIn()) {
                                run.run();
                            }
                        }
                    });
                    // The dialog is dismissed after the page is pushed; the runnable is kept only
                    // by the listener's closure.
                    pushPage(loginFragment);
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            run.run();
        }
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        AnalyticsUtils.reportClick("SUFragmentOpen");

        // The same "support_config" key is read again here as a raw string and parsed with
        // JsonUtils, separately from the object lookup in createContentView.
        String str2 = I18nUtils.getString("root/half_year_update/support_config");
        if (!TextUtils.isEmpty(str2)) {
            try {
                final SptInfo sptInfo = JsonUtils.fromJson(str2, SptInfo.class);
                // Nothing from the config is shown, not even the about text or sp_info, unless
                // goodsCells is present.
                if (sptInfo != null && sptInfo.goodsCells != null) {

                    if (!TextUtils.isEmpty(sptInfo.about)) {
                        aboutText.setVisibility(View.VISIBLE);
                        aboutText.setText(sptInfo.about);
                    }

                    if (!TextUtils.isEmpty(sptInfo.sp_info)) {
                        spInfoText.setText(sptInfo.sp_info);
                    }

                    // Binds min(3, goodsCells.length) cells: 5 configured goods fill all three,
                    // while 2 goods leave the third cell as the layout set it.
                    for (int i = 0; i < supportCells.length && i < sptInfo.goodsCells.length; ++i) {
                        final SptCellInfo cell = sptInfo.goodsCells[i];
                        supportCells[i].bind(cell.imgUrl, cell.price, cell.info);

                        // Cells with no pInfos are bound for display only and get no click
                        // handlers.
                        if (cell.pInfos != null && cell.pInfos.length > 0) {
                            supportCells[i].nameView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The first listener does nothing; only the confirm side leads
                                    // to the login check and the exchange dialog.
                                    MessageDialog.showConfirm(getHostActivity(), ResourceUtils.getString2(R.string.k_), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            runWithLogin(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AccountDialogs.showExchangeDialog(SupportFragment.this,
                                                            ResourceUtils.getString2(R.string.qf));
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                            supportCells[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    runWithLogin(new Runnable() {
                                        @Override
                                        public void run() {
                                            // goods_id comes from the captured cell, so each
                                            // listener pays for its own item.
                                            PayManager.getInstance().payOrder(cell.goods_id);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            } catch (Throwable tr) {
                // Any failure while parsing or binding is logged and swallowed, so cells after the
                // failing one stay unbound.
                LogUtils.logException(tr);
            }
        }

        // The task's lifetime is tied to taskManager; compute parses "about_config" and returns
        // null on an empty string or a parse error, which onResult treats as "no button".
        TaskScheduler.executeWithToken(taskManager, new Task() {
            @Override
            public Object compute() {
                String str = I18nUtils.getString("root/half_year_update/about_config");
                if (!TextUtils.isEmpty(str)) {
                    try {
                        return JsonUtils.fromJson(str, AboutConfig.class);
                    } catch (Throwable tr) {
                        LogUtils.logException(tr);
                    }
                }
                return null;
            }

            @Override
            public void onResult(final Object result) {
                if (result == null) return;
                final AboutConfig config = (AboutConfig) result;
                // Without a target URL no right button is added at all.
                if (TextUtils.isEmpty(config.rightTargetUrl)) {
                    return;
                }

                View.OnClickListener setting = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click builds a fresh web page from the captured config.
                        SingleWebFragment page = new SingleWebFragment();
                        page.loadUrl(config.rightTargetUrl);
                        page.setTitle(config.contentTitle);
                        page.setUseWebTitle(config.useWebTitle);
                        pushPage(page);
                    }
                };

                if (!TextUtils.isEmpty(config.rightTargetIconUrl)) {
                    ActionButton button = new ActionButton(R.string.mf, setting);
                    // The icon URL is passed through the button's text field.
                    button.text = config.rightTargetIconUrl;
                    // The padding from the config is in dp and is converted to pixels and
                    // truncated: iconPadding 4 at density 2.0 gives 8 px, and 1.5 at density 1.5
                    // gives 2 px.
                    button.padding = (int) (config.iconPadding * getResources().getDisplayMetrics().density);
                    SupportFragment.this.setRightButton(button);
                } else {
                    // Falls back to the plain button for R.string.mf when no icon URL is
                    // configured.
                    setRightButton(R.string.mf, setting);
                }
            }
        });
    }

    @Override
    public void onPageReturn() {
        super.onPageReturn();
    }
}
