/*
 * Watches three system broadcasts, logs what each reports, and for connectivity changes notifies
 * the rest of the app through the shared EventBus. Each action is tested in its own if, and
 * because the three action strings differ, an intent enters at most one branch. Only the
 * connectivity branch does more than log: it publishes the wifi event when the reported network is
 * wifi, and the general network event for any non-null network info.
 */
package com.z28j.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.z28j.mango.event.EventBus;
import com.z28j.mango.util.LogUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "a";

    /**
     * Maps a ConnectivityManager type to a log label; types other than mobile and wifi get no
     * label, so only the connect or disconnect suffix shows.
     */
    private String describeNetworkType(int networkType) {
        String str = "";

        if (networkType == ConnectivityManager.TYPE_MOBILE) {
            str = "3G网络数据";
        } else if (networkType == ConnectivityManager.TYPE_WIFI) {
            str = "WIFI网络";
        }

        return str;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        LogUtils.info(TAG, intent.getAction());

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // 这个监听wifi的打开与关闭，与wifi的连接无关
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            // A missing extra is logged as 0.
            LogUtils.error(TAG, "wifiState:" + wifiState);
        }

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // 这个监听wifi的连接状态即是否连上了一个有效无线路由
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                // 获取联网状态的NetworkInfo对象
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                // 获取的State对象则代表着连接成功与否等状态
                NetworkInfo.State state = networkInfo.getState();
                // 判断网络是否已经连接
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                LogUtils.info(TAG, "isConnected:" + isConnected);
            }
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // 网络连接状态变化,wifi或者3g网络
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                // Connected-and-available logs a connect only for wifi or mobile; any other state,
                // for example a wifi network reporting DISCONNECTED, logs a disconnect for
                // whatever type it is.
                if (NetworkInfo.State.CONNECTED == networkInfo.getState()
                        && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                            || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        LogUtils.info(TAG, describeNetworkType(networkInfo.getType()) + "连上");
                    }
                } else {
                    LogUtils.info(TAG, describeNetworkType(networkInfo.getType()) + "断开");
                }

                // Events fire on connect and disconnect alike, with the wifi event published
                // before the general one.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    EventBus.getInstance().publish("EVENT_WIFI_STATE_CHANGED");
                }
                EventBus.getInstance().publish("EVENT_NETWORK_CHANGED");
            }
        }
    }
}
