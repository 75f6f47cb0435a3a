/*
 * Account settings list, built from AccountManager's current user each time createItems runs. It
 * holds a read-only phone row, a VIP row that opens VipFragment, sign-out and delete account.
 * Sign-out only clears the local session and closes the page. Deleting asks for confirmation,
 * calls the account RPC with the session key, and clears the session and closes the page only when
 * the result code is 0.
 */
package com.z28j.account;

import android.view.View;

import com.garralia.feel.R;
import com.z28j.mango.R2;
import com.z28j.mango.settings.ActionItem;
import com.z28j.mango.settings.SettingItem2;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.rpc.RpcManager;
import com.z28j.rpc.account.AccountRpcClient;
import com.z28j.rpc.account.UserInfo;
import com.z28j.setting.BaseListFragment;

import java.util.ArrayList;

/**
 * The signed-in user: phone, VIP state (opens the VIP page), sign out and delete account.
 */
public class AccountFragment extends BaseListFragment {

    @Override
    protected String getDefaultTitle() {
        // The shown title is set from a resource in createItems instead.
        return "AccountFragment";
    }

    @Override
    protected ArrayList<SettingItem2> createItems() {
        // Set on every build of the list, so it replaces the default title.
        setTitleResId(R.string.qj);
        ArrayList<SettingItem2> items = new ArrayList<>();
        UserInfo user = AccountManager.getInstance().getAccount();
        // Without a signed-in user the list is empty.
        if (user == null) {
            return items;
        }
        // A do-nothing listener, so the phone row only displays the number.
        ActionItem.ActionListener none = new ActionItem.ActionListener() {
            @Override
            public void onAction() {
            }
        };
        items.add(new SettingItem2(0, ""));
        items.add(new ActionItem(0, 0, R.string.account_phone_hint, user.getPhone(), none));
        boolean vip = AccountManager.getInstance().isVip();
        // The label is chosen from the VIP state at the time the list is built.
        items.add(new ActionItem(0, 0, vip ? R.string.sb : R.string.o_, "", new ActionItem.ActionListener() {
            @Override
            public void onAction() {
                pushPage(new VipFragment());
            }
        }));
        items.add(new SettingItem2(0, ""));
        items.add(new ActionItem(0, 0, R.string.account_sign_out, "", new ActionItem.ActionListener() {
            @Override
            public void onAction() {
                // Signing out makes no server call; only the local session is cleared.
                AccountManager.getInstance().clearSession();
                exitPage();
            }
        }));
        items.add(new ActionItem(0, 0, R.string.account_delete, "", new ActionItem.ActionListener() {
            @Override
            public void onAction() {
                MessageDialog.showDialog(getHostActivity(), ResourceUtils.getString2(R.string.account_delete),
                        ResourceUtils.getString2(R.string.account_delete_confirm),
                        ResourceUtils.getString2(R2.String.cancel), ResourceUtils.getString2(R2.String.ok),
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The delete request is sent only after the user confirms.
                                deleteAccount();
                            }
                        });
            }
        }));
        return items;
    }

    private void deleteAccount() {
        RpcManager.accountClient.deleteAccountAsync(AccountManager.getInstance().getSessionKey(),
                new AccountRpcClient.DeleteAccountCallback() {
                    @Override
                    public void onResult(AccountRpcClient.AccountResult result) {
                        // A null result or any non-zero code leaves the user signed in and the
                        // page open, and no message is shown.
                        if (result != null && result.getResultCode() == 0) {
                            AccountManager.getInstance().clearSession();
                            exitPage();
                        }
                    }
                });
    }
}
