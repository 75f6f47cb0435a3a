package com.z28j.account;

import com.garralia.feel.R;
import com.z28j.gson.model.VipConfig;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ToastUtils;
import com.z28j.rpc.RpcManager;
import com.z28j.rpc.account.AccountRpcClient;
import com.z28j.rpc.account.UserInfo;
import com.z28j.rpc.session.Session;

/**
 * The signed-in user: the session key and user info from the account server's last answer, kept
 * in preferences. RPC calls carry the session through Session; VIP status is the server's is_vip.
 */
public class AccountManager {
    private static final String KEY_SESSION_KEY = "KEY_ACCOUNT_SESSION_KEY";
    private static final String KEY_USER_INFO = "KEY_ACCOUNT_USER_INFO";

    private static AccountManager instance;

    private String sessionKey;
    private UserInfo account;
    private final VipConfig vipConfig = new VipConfig();

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private AccountManager() {
        sessionKey = PreferenceStore.getString(KEY_SESSION_KEY, null);
        account = PreferenceStore.getObject(KEY_USER_INFO, UserInfo.class);
        applySession();
    }

    private void applySession() {
        String uid = isLoggedIn() ? getUserId() : null;
        Session.getInstance().setSession(uid, isLoggedIn() ? sessionKey : null);
        // Per-user preference keys (the cloud bookmark cache) follow the signed-in user.
        PreferenceStore.setUserSuffix(uid);
    }

    public boolean isLoggedIn() {
        return sessionKey != null && account != null;
    }

    public boolean isVip() {
        return isLoggedIn() && Boolean.TRUE.equals(account.getIs_vip());
    }

    public VipConfig getVipConfig() {
        return vipConfig;
    }

    public String getUserId() {
        return account == null ? null : String.valueOf(account.getId());
    }

    public UserInfo getAccount() {
        return account;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Keeps a successful sign-in answer and tells listeners of EVENT_LOGINED.
     */
    public void setAccount(String sessionKey, UserInfo userInfo) {
        this.sessionKey = sessionKey;
        this.account = userInfo;
        PreferenceStore.putString(KEY_SESSION_KEY, sessionKey);
        PreferenceStore.putObject(KEY_USER_INFO, userInfo);
        applySession();
        EventBus.getInstance().publish("EVENT_LOGINED");
    }

    /**
     * Drops the cached user info and asks the server for it again (after a payment the VIP state
     * may have changed). The old info stays until the answer arrives.
     */
    public void clearAccount() {
        if (!isLoggedIn()) {
            return;
        }
        RpcManager.accountClient.fetchUserInfoAsync(new AccountRpcClient.UserInfoCallback() {
            @Override
            public void onResult(AccountRpcClient.AccountResult result) {
                if (result != null && result.getResultCode() == 0 && result.getUserInfo() != null && isLoggedIn()) {
                    account = result.getUserInfo();
                    PreferenceStore.putObject(KEY_USER_INFO, account);
                }
            }
        });
    }

    /**
     * Signs out locally: the session is no longer valid (sign out, deleted account, HTTP 401).
     */
    public void clearSession() {
        sessionKey = null;
        account = null;
        PreferenceStore.remove(KEY_SESSION_KEY);
        PreferenceStore.remove(KEY_USER_INFO);
        applySession();
    }

    public void showLoginRequiredToast() {
        ToastUtils.showShortResToast(R.string.u5);
    }
}
