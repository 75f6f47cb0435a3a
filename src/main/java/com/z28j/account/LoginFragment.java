/*
 * Builds a vertical form with a phone field, a code field and a button, and the button's click
 * trims both values and hands them to login. login drops empty input and repeat taps, then sends
 * the pair to loginOrRegisterAsync. Its callback clears the loggingIn flag, rejects an incomplete
 * answer, and otherwise hands the session key and user info to AccountManager.setAccount before
 * closing the page. The flag is the only state that the click handler and the callback share.
 */
package com.z28j.account;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garralia.feel.R;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.view.row.ButtonItem;
import com.z28j.mango.view.row.DialogItem;
import com.z28j.mango.view.row.EditItem;
import com.z28j.rpc.RpcManager;
import com.z28j.rpc.account.AccountRpcClient;

/**
 * Sign-in (or sign-up) with a phone number and an SMS code through AccountRpcClient. A
 * successful answer goes to AccountManager and the page closes.
 */
public class LoginFragment extends PageFragment {

    private EditItem phoneItem;
    private EditItem codeItem;
    /**
     * True from the moment a request is sent until any of onSuccess, onError or onResult runs, so
     * a second tap while the request is in flight sends nothing.
     */
    private boolean loggingIn = false;

    @Override
    protected String getDefaultTitle() {
        return "LoginFragment";
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getHostActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        phoneItem = new EditItem(null, getString(R.string.account_phone_hint), 20);
        codeItem = new EditItem(null, getString(R.string.account_code_hint), 10);
        addItem(layout, phoneItem);
        addItem(layout, codeItem);
        // The input types are set only after addItem has called createView for both items.
        phoneItem.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        codeItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        addItem(layout, new ButtonItem(R.string.ak, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes " 13800 " into "13800", and a field holding only spaces becomes
                // empty, so login rejects it.
                login(phoneItem.getText().trim(), codeItem.getText().trim());
            }
        }));
        setTitleResId(R.string.ak);
        return layout;
    }

    private void addItem(LinearLayout layout, DialogItem item) {
        layout.addView(item.createView(getHostActivity()), item.createLayoutParams(getHostActivity()));
    }

    @Override
    public void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);
        setRootColor(theme.panelColor);
    }

    public void login(String phone, String code) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            // The phone hint is shown whether the phone or the code is the empty one.
            ToastUtils.showShortResToast(R.string.account_phone_hint);
            return;
        }
        // This check comes after the empty check, so empty input shows a toast even while a
        // request is pending.
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        RpcManager.accountClient.loginOrRegisterAsync(phone, code, new AccountRpcClient.LoginCallback() {
            @Override
            protected void onSuccess() {
                super.onSuccess();
                loggingIn = false;
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                loggingIn = false;
            }

            @Override
            public void onResult(AccountRpcClient.AccountResult result) {
                // The flag is cleared before any check, so every return below leaves the button
                // usable again.
                loggingIn = false;
                // A null result returns with no toast.
                if (result == null) {
                    return;
                }
                // A zero result code is not enough on its own: a missing session key or user info
                // also counts as a failure. The server's tips are shown only when they are
                // non-empty, and otherwise the failure is silent.
                if (result.getResultCode() != 0 || result.getSessionKey() == null || result.getUserInfo() == null) {
                    if (!TextUtils.isEmpty(result.getResultTips())) {
                        ToastUtils.showShortToast(result.getResultTips());
                    }
                    return;
                }
                // setAccount stores the session and publishes EVENT_LOGINED before exitPage closes
                // this page.
                AccountManager.getInstance().setAccount(result.getSessionKey(), result.getUserInfo());
                exitPage();
            }
        });
    }
}
