/*
 * Account RPC client whose three blocking methods call the remote AccountService methods
 * getUserInfo, loginOrRegister and deleteAccount under the rpc.account domain, each returning an
 * AccountResult. Each has an async wrapper that runs it through submitTask and then posts one
 * follow-up task through postToMainThread. A result goes to the callback's onResult, a
 * cancellation to onSuccess, and an RpcException to onError with its code and message.
 * bindListener runs first in every wrapper, so the onSuccess and onError forwards reach the
 * listener given at construction.
 */
package com.z28j.rpc.account;

import com.z28j.rpc.RpcCallback;
import com.z28j.rpc.RpcCancelledException;
import com.z28j.rpc.RpcClient;
import com.z28j.rpc.RpcException;
import com.z28j.rpc.callback.ServiceCallback;
import com.z28j.rpc.converter.Converter;
import com.z28j.executor.TaskExecutor;
import com.z28j.rpc.transport.Transport;

import java.io.Serializable;

public class AccountRpcClient extends RpcClient {
    /**
     * One callback type per operation, all with the same onResult signature.
     */
    public abstract static class UserInfoCallback extends RpcCallback {
        public abstract void onResult(AccountResult result);
    }
    public abstract static class LoginCallback extends RpcCallback {
        public abstract void onResult(AccountResult result);
    }
    public abstract static class DeleteAccountCallback extends RpcCallback {
        public abstract void onResult(AccountResult result);
    }

    public AccountRpcClient(Converter converter, Transport transport, TaskExecutor executor, ServiceCallback listener) {
        super(converter, transport, executor, listener);
    }

    @Override
    public String getDomain() {
        return "rpc.account";
    }

    @Override
    public String getServiceName() {
        return "AccountService";
    }

    /**
     * If callback is null, the call still runs, bindListener skips it, and uiTask is null, which
     * postToMainThread ignores.
     */
    public void fetchUserInfoAsync(final UserInfoCallback callback) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                AccountResult result = null;
                Runnable uiTask;
                bindListener(callback);
                try {
                    // result is null when the transport returned no response, and onResult then
                    // receives null.
                    result = getUserInfo2();
                    if (callback != null) {
                        final AccountResult temp = result;
                        uiTask = new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(temp);
                            }
                        };
                    } else {
                        uiTask = null;
                    }
                } catch (RpcCancelledException e) {
                    // A cancellation is reported through onSuccess, which forwards to the bound
                    // global listener instead of calling onResult.
                    uiTask = buildSuccessTask(callback);
                } catch(RpcException e) {
                    // Builds a task that passes the exception's code and message to onError, which
                    // forwards them to the global listener.
                    uiTask = buildErrorTask(callback, e);
                }
                postToMainThread(uiTask);
            }
        });
    }

    /**
     * Same flow as fetchUserInfoAsync, with the login call run in the background task.
     */
    public void loginOrRegisterAsync(final String telephone, final String smsCode, final LoginCallback callback) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                AccountResult result = null;
                Runnable uiTask;
                bindListener(callback);
                try {
                    result = loginOrRegister(telephone, smsCode);
                    if (callback != null) {
                        final AccountResult temp = result;
                        uiTask = new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(temp);
                            }
                        };
                    } else {
                        uiTask = null;
                    }
                } catch (RpcCancelledException e) {
                    uiTask = buildSuccessTask(callback);
                } catch(RpcException e) {
                    uiTask = buildErrorTask(callback, e);
                }
                postToMainThread(uiTask);
            }
        });
    }

    /**
     * Same flow again, sending the session key.
     */
    public void deleteAccountAsync(final String sessionKey, final DeleteAccountCallback callback) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                AccountResult result = null;
                Runnable uiTask;
                bindListener(callback);
                try {
                    result = deleteAccount(sessionKey);
                    if (callback != null) {
                        final AccountResult temp = result;
                        uiTask = new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(temp);
                            }
                        };
                    } else {
                        uiTask = null;
                    }
                } catch (RpcCancelledException e) {
                    uiTask = buildSuccessTask(callback);
                } catch(RpcException e) {
                    uiTask = buildErrorTask(callback, e);
                }
                postToMainThread(uiTask);
            }
        });
    }

    public AccountResult getUserInfo2() throws RpcCancelledException, RpcException {
        // The first argument names the remote method; the Object array is its positional argument
        // list, empty here, and the reply is parsed as AccountResult.
        AccountResult result = call("getUserInfo", new Object[]{}, AccountResult.class);
        return result;
    }

    public AccountResult loginOrRegister(String telephone, String smsCode) throws RpcCancelledException, RpcException {
        // Sends telephone, then smsCode, in that order.
        AccountResult result = call("loginOrRegister", new Object[]{telephone, smsCode}, AccountResult.class);
        return result;
    }

    public AccountResult deleteAccount(String session_key) throws RpcCancelledException, RpcException {
        AccountResult result = call("deleteAccount", new Object[]{session_key}, AccountResult.class);
        return result;
    }

    // -------------- Result --------------------
    public static class AccountResult implements Serializable {
        /**
         * Filled from the parsed reply; resultCode defaults to 0 and the reference fields to null
         * when the reply lacks them.
         */
        private String sessionKey;
        private UserInfo userInfo;
        private int resultCode;
        private String resultTips;

        public int getResultCode() {
            return resultCode;
        }

        public String getResultTips() {
            return resultTips;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public void setResultTips(String resultTips) {
            this.resultTips = resultTips;
        }

        public void setSessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
}
