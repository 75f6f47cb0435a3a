/*
 * Decides whether the running app's version and channel are blacklisted by a JSON rule set fetched
 * through I18nUtils, and whether a given key is blocked. loadBlackList parses that JSON once into
 * a static BlackListInfo. isBlackListedDevice matches that rule set first by channel and then by
 * version, and caches its verdict in blackState. isBlackListedKey checks the key list only after
 * the device check or the channel flag passes.
 */
package com.z28j.common;

import android.content.Context;
import android.text.TextUtils;

import com.z28j.gson.model.BlackChannelInfo;
import com.z28j.gson.model.BlackListInfo;
import com.z28j.gson.model.BlackVersionInfo;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.PackageUtils;

public class BlackListChecker {

    /**
     * Parsed rule set; it stays null while the source JSON is empty, so loading is retried on
     * later calls.
     */
    private static BlackListInfo blackListInfo;

    /**
     * Cached verdict: -1 means not yet decided, 0 not blacklisted, 1 blacklisted. Once it is set,
     * every later call returns it without rereading the context or the rules.
     */
    private static int blackState = -1;

    /**
     * 判断当前版本和渠道是否在黑名单之列
     */
    public static boolean isBlackListedDevice(final Context context, boolean default_) {
        if (blackState >= 0) {
            return blackState != 0;
        }
        if (context == null) {
            return default_;
        }
        BlackListInfo listInfo = loadBlackList(context);
        if (listInfo == null) {
            return default_;
        }

        // A null version or channel becomes "" so equals() never throws; an empty value then only
        // matches rule entries that are themselves empty.
        String versionName = PackageUtils.getVersionName(context);
        if (versionName == null) {
            versionName = "";
        }
        String channel = PackageUtils.getRealChannel(context);
        if (channel == null) {
            channel = "";
        }

        // A channel rule with null versions blocks every version of that channel. For example,
        // channel "A" with versions null matches channel "A" at any version, while versions
        // ["1.0"] matches only version "1.0".
        if (listInfo.blackChannelInfos != null) {
            for (BlackChannelInfo channelInfo : listInfo.blackChannelInfos) {
                if (channelInfo.channel == null) {
                    continue;
                }
                if (channel.equals(channelInfo.channel)) {
                    if (channelInfo.versions == null) {
                        blackState = 1;
                        return true;
                    }
                    for (String version : channelInfo.versions) {
                        if (versionName.equals(version)) {
                            blackState = 1;
                            return true;
                        }
                    }
                }
            }
        }

        // Version rules mirror the channel rules: a version entry with null channels blocks that
        // version on every channel.
        if (listInfo.blackVersionInfos != null) {
            for (BlackVersionInfo versionInfo : listInfo.blackVersionInfos) {
                if (versionInfo.version == null) {
                    continue;
                }
                if (versionName.equals(versionInfo.version)) {
                    if (versionInfo.channels == null) {
                        blackState = 1;
                        return true;
                    }
                    for (String ch : versionInfo.channels) {
                        if (channel.equals(ch)) {
                            blackState = 1;
                            return true;
                        }
                    }
                }
            }
            // The "not blacklisted" verdict is cached only when version rules exist; if that list
            // is null the default is returned and the check runs again on the next call.
            blackState = 0;
            return false;
        }

        return default_;
    }

    private static BlackListInfo loadBlackList(Context context) {
        if (blackListInfo == null) {
            String blackListJson = I18nUtils.getString("root/day_update/black_list");
            // An empty string leaves the field null, while unparsable JSON caches an empty
            // BlackListInfo, so a bad payload is not fetched again.
            if (!TextUtils.isEmpty(blackListJson)) {
                try {
                    blackListInfo = JsonUtils.fromJson(blackListJson, BlackListInfo.class);
                } catch (Throwable e) {
                }
                if (blackListInfo == null) {
                    blackListInfo = new BlackListInfo();
                }
            }
        }
        return blackListInfo;
    }

    public static boolean isBlackListedKey(Context context, String key, boolean default_) {
        // Key matching applies only to blacklisted devices or to channels for which
        // ChannelFlag.isFuliChannel() is true; otherwise every key is allowed.
        if (!isBlackListedDevice(context, default_) && !ChannelFlag.isFuliChannel()) {
            return false;
        }
        BlackListInfo listInfo = loadBlackList(context);
        if (listInfo == null) {
            return default_;
        }
        if (listInfo.blackKeys != null) {
            for (String blackKey : listInfo.blackKeys) {
                // Exact, case-sensitive match, so a null key never matches.
                if (blackKey.equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }
}
