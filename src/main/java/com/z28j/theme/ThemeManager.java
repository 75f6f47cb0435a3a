/*
 * Builds the list of selectable theme options, applies a chosen option, and maps the stored
 * selection back to an option. getThemeItems assembles nine fixed options and, on channels not
 * listed in the remote support config, adds a tenth and a palette-derived set. getCurrentTheme
 * searches that list for BrowserSettings.themeIndex. applyTheme parses an option's summary and tip
 * as colors, hands them to the mango ThemeManager and writes the option's id back to themeIndex.
 * getDefaultTheme separately builds one cached dark ThemeColors.
 */
package com.z28j.theme;

import android.graphics.Color;

import com.z28j.account.AccountManager;
import com.garralia.feel.R;
import com.z28j.gson.model.SptInfo;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeOption;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.rpc.RpcManager;
import com.z28j.setting.BrowserSettings;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {
    /**
     * Built on the first call to getDefaultTheme and then reused, so any change to the returned
     * object's fields is seen by every later caller.
     */
    private static ThemeColors defaultTheme;

    public static ThemeColors getDefaultTheme() {
        if (defaultTheme == null) {
            // Dark theme: black background and white slot, gray text and selection, with hint and
            // divider using the same gray at lower alpha (0x44 and 0x66 out of 0xFF).
            defaultTheme = new ThemeColors(Color.parseColor("#000000"), Color.parseColor("#BABABA"));
            defaultTheme.selectedColor = Color.parseColor("#BABABA");
            defaultTheme.textColor = Color.parseColor("#BABABA");
            defaultTheme.hintColor = Color.parseColor("#44BABABA");
            defaultTheme.disabledColor = Color.parseColor("#BAA792");
            defaultTheme.dividerColor = Color.parseColor("#66BABABA");
            defaultTheme.whiteColor = Color.parseColor("#000000");
            // Copies whiteColor's int, so the panel is black here too.
            defaultTheme.panelColor = defaultTheme.whiteColor;
            defaultTheme.cardColor = Color.parseColor("#33000000");
            defaultTheme.shadowBgRes = R.drawable.bw;
            defaultTheme.buttonSelectorRes = R.drawable.ac;
            defaultTheme.commonSelectorRes = R.drawable.h;
            defaultTheme.lineColor = Color.BLACK;
        }
        return defaultTheme;
    }

    /**
     * 设置主题
     * @param launcher 为 true 时上报 SetTheme 统计事件
     */
    public static void applyTheme(ThemeOption item, boolean launcher) {
        // When a checked option is applied after RPC is up by a non-VIP account, the stored index
        // is cleared to 0 and the default option is applied instead. If RPC is not initialized,
        // the check is skipped.
        if (item.checked && RpcManager.initialized && !AccountManager.getInstance().isVip()) { // vip判断
            BrowserSettings.themeIndex.setValue(0);
            item = ThemeManager.createDefaultThemeItem();
        }
        if (item != null) {
            try {
                // summary and tip must be strings Color.parseColor accepts, such as #RRGGBB. A
                // parse failure is caught below before setTheme runs, so no theme is set and
                // themeIndex keeps its prior value (0 in the non-VIP case).
                int backgroundColor = Color.parseColor(item.summary);
                int textColor = Color.parseColor(item.tip);
                com.z28j.mango.theme.ThemeManager.setTheme(new ThemeColors(backgroundColor, textColor));
                // Written only after setTheme returns, so the stored index names a theme that was
                // actually applied.
                BrowserSettings.themeIndex.setValue(item.id);
                if(launcher) {
                    String title = item.title != null ? item.title: "";
                    // The event sends the id as a decimal string, and an empty name when title is
                    // null.
                    String index = "" + item.id;
                    AnalyticsUtils.newEvent("SetTheme").addParam(
                            "index", index
                    ).addParam(
                            "name", title
                    ).send();
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Passes 1 as the first argument with the first localized name; applyTheme and getCurrentTheme
     * fall back to this option.
     */
    public static ThemeOption createDefaultThemeItem() {
        return new ThemeOption(1, ResourceUtils.getString2(R.string.ub), "#6B7A99");

    }

    public static List<ThemeOption> getThemeItems() {
        List<ThemeOption> items = new ArrayList<ThemeOption>();
        items.add(createDefaultThemeItem()); // 默认
        items.add(new ThemeOption(2, ResourceUtils.getString2(R.string.uc), "#728AC6"));
        items.add(new ThemeOption(3, ResourceUtils.getString2(R.string.ud), "#947DCD"));
        items.add(new ThemeOption(4, ResourceUtils.getString2(R.string.ue), "#FE7B9A"));
        items.add(new ThemeOption(5, ResourceUtils.getString2(R.string.uf), "#E65051"));
        items.add(new ThemeOption(6, ResourceUtils.getString2(R.string.ug), "#0AA284"));
        items.add(new ThemeOption(7, ResourceUtils.getString2(R.string.uh), "#3074C1"));
        items.add(new ThemeOption(8, ResourceUtils.getString2(R.string.ui), "#A78584"));
        items.add(new ThemeOption(9, ResourceUtils.getString2(R.string.uj), "#393A3F"));

        {
            // A null channel, config or hiddenChannels list lets the extra options through.
            SptInfo support = I18nUtils.getObject("root/half_year_update/support_config", SptInfo.class);
            String channel = PackageUtils.getRealChannel(AppContext.getContext());
            if (channel != null && support != null && support.hiddenChannels != null && support.hiddenChannels.contains(channel)) {// 隐藏渠道，没有自定义主题
                return items;
            }
        }

        // This entry and every palette entry pass true as the fifth argument, unlike the fixed
        // nine.
        items.add(new ThemeOption(10, ResourceUtils.getString2(R.string.uk), "#FFFFFF", "#6C6C6C", true));

        // Codes that appear twice in this list, such as #DB3A34, produce options with equal first
        // arguments; getCurrentTheme returns the first of them.
        String[] colorsText = "#D0505D,#E1929A,#B4D109,#6194A7,#203643,#F6FAFF,#DDEAF6,#8FACBD,#F0DBD1,#BDB6B4,#9B7E6B,#F7E9DF,#22BB9C,#18927B,#262423,#FEEB90,#F6A945,#AF732B,#C43239,#FFDA5C,#5084C3,#B97914,#E2B477,#A6BFC3,#006B89,#2F5C85,#7BA1C7,#F7D98D,#262A29,#9E3E42,#A6564D,#90514A,#C68E7D,#A0AFB2,#6F9294,#DAE1EB,#ACAE5B,#978065,#FCEDC8,#FC833C,#E35B08,#C64B2B,#F9CE8C,#C3E3E5,#589BAD,#1A1D1E,#2AB3C4,#55939C,#F9C37F,#FB915A,#C4B6AD,#FADA18,#F5F9F7,#748B42,#2D5637,#273638,#F15A57,#B4C6E6,#83A4D7,#877DBB,#2A81A4,#006B60,#32978C,#D2C3B3,#7D818F,#DB3A34,#DB3A34,#FFC857,#084C61,#177E89,#2E7866,#F2C640,#3F485B,#1F2B40,#4472CA,#5E7CE2,#92B4F4,#CFDEE7,#4ABDAC,#FC4A1A,#F7B733,#DFDCE3,#4D2831,#B50B1E,#526187,#1f9792,#505050,#fff4c5,#9dd7d5,#6ed3cf,#9068be,#e1e8f0,#e62739,#AE8D65,#C29D73,#717A84,#3A4457,#EBAF60,#205C55,#F0E5D0,#F16745,#FFC65D,#7BC8A4,#4CC3D9,#D1DEDE,#204B57,#FCAA67,#631C23,#393939,#EDECF4,#7A5930,#6C3A27,#CF9B61,#5B6049,#cd5554,#91684a,#00c07f,#313d4b,#61727A,#F2BDD0,#D3BD74,#DDE0DF,#D5A677,#AEB8C3,#E1E7EB,#947B89,#F37C3D,#16335F,#8E0C24,#587AA5,#B9A7C2,#B6D0C9,#C2DFEA,#8C95AA,#B2998E,#DCC6C6,#BCA7A7,#E1E0E7,#383639,#EADDDB,#F4F4F4,#CAB1AC,#927076,#B8B6C3,#584B3F,#D77A61,#DBD3D8,#EFF1F3,#223843,#1098F7,#B89E97,#FFFC31,#F6F7EB,#E94F37,#393E41,#FFD972,#EFA7A7,#FCBCB8,#A7E8BD,#7F95D1,#FF82A9,#FFC0BE,#FFEBE7,#6D6875,#B5838D,#E5989B,#FFB4A2,#F5E5FC,#8AE1FC,#C08497,#48B8D0,#FFCAD4,#B0D0D3,#C08497,#F7AF9D,#A31621,#FCF7F8,#CED3DC,#4E8098,#F40076,#35CE8D,#CED3DC,#6BA292,#F92A82,#ED7B84,#F5DBCB,#D6D5B3,#558ad8,#c5c5c5,#74c239,#b86c99,#d78ab7,#fce8d8,#f05945,#747e80,#d5e1dd,#f7f3e9,#7abed1,#f05945,#f7f3e9,#f05945,#7dce94,#3d3d3f,#f6f5f3,#f9f8fd,#4c5870,#ebedec,#a2a9af,#125488,#2a93d4,#3dd9d6,#add9d8,#007AFF,#1F8AFF,#0062CC,#2B4162,#385F71,#F5F0F6,#629460,#00416D,#2D7DBC,#52BDF2,#75D4F2,#FDFFFC,#235789,#FFF000,#C1292E,#4551A5,#456BC9,#69619B,#A199E9,#FFE74C,#FF5964,#35A7FF,#EDEDE4,#F74906,#554E44,#EB593C,#333333,#ABDCD6,#FFFCEC,#99CD4E,#343434,#E1E1E1,#82AFF9,#9881F5,#F97D81,#F9D08B,#EEBA4C,#E3493B,#23B5AF,#A9DDD9,#0A4958,#01B6AD,#F6E7D2,#FFC56C,#6EC5E9,#003A6F,#FF5959,#E7DBBD,#CEDFEF,#525552,#C64521,#FE8402,#87E293,#AFEAAA,#41924B,#484452,#F8F2DA,#C7AFBD,#DDECEF,#009A31,#84CF96,#C6E7CE,#CEFFCE,#336699,#FFCC66,#003366,#9999CC,#FFFFCC,#99CC99,#CCCC99,#000000,#CC99CC,#660066,#217C7E,#F3EFE0,#3399FF,#9A3334,#0099CC,#CCFFCC,#66CCFF,#3399FF,#3366CC,#443266,#C3C3E5,#F1F0FF,#8C489F,#d45246,#fea477,#f8f8fe,#886e69,#2d2d33,#d4d4d1,#fefefe,#385098,#247885,#5ca7a5,#fefefe,#fe4446,#29606b,#b0d9d4,#f98c60,#2987ba,#2e496e,#f2e9dd,#eb8b71,#1c1e24,#283654,#4d638c,#cfe0f9,#ec693f,#f49452,#fafbfd,#739e3b,#379392,#4FB0C6,#4F86C6,#6C49B8,#AF4034,#3E4348,#C65146,#EC6A5C,#282c37,#9baec8,#d9e1e8,#2b90d9,#a3daff,#1ec0ff,#0080ff,#03a6ff,#e85a71,#d8e9ef,#4ea1d3,#454552,#f1404b,#dddfe6,#f4f5f9,#252c41,#fffcf0,#dedcee,#6a60a9,#fbd14b,#E4491C,#298EEA,#444444".split(",");
        for (String color : colorsText) {
            int bg = ColorUtils.parseColorOrDefault(color);
            // Entries that parse to Color.TRANSPARENT (0) are skipped. Opaque black #000000 parses
            // to 0xFF000000, not 0, so it is kept.
            if (bg != Color.TRANSPARENT) {
                boolean lightColor = ColorUtils.isLightColor(bg);
                // Backgrounds judged light get the fixed gray #6C6C6C as foreground; dark ones
                // reuse their own code.
                String fg = lightColor ? "#6C6C6C" : color;
                // The parsed ARGB int is passed as the first argument, where the fixed entries use
                // 1 to 10. With full alpha it is negative, e.g. #D0505D gives 0xFFD0505D =
                // -3125155, so it cannot clash with them.
                items.add(new ThemeOption(bg, color, color, fg, true));
            }
        }


        return items;
    }

    public static ThemeOption getCurrentTheme() {
        // Rebuilds and reparses the whole list on each call, including the channel check. An id
        // saved from a palette entry is therefore not found on a hidden channel.
        List<ThemeOption> items = ThemeManager.getThemeItems();
        if (items == null) {
            return ThemeManager.createDefaultThemeItem(); // default
        }
        int index = BrowserSettings.themeIndex.getValue();
        for (ThemeOption i : items) {
            if (i.id == index) {
                return i;
            }
        }
        // Reached when no option matched, for instance index 0 after the non-VIP reset. The
        // default passes 1, not 0, so a stored 0 never matches and each later call ends here
        // again.
        BrowserSettings.themeIndex.setValue(0);
        return ThemeManager.createDefaultThemeItem(); // default
    }
}
