/*
 * Base for RPC result callbacks: onSuccess and onError forward to the ServiceCallback set through
 * setListener, and do nothing while none is set.
 */
package com.z28j.rpc;

import com.z28j.rpc.callback.ServiceCallback;

public abstract class RpcCallback {
    private ServiceCallback listener;

    protected void onSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    protected void onError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onError(errorCode, errorMsg);
        }
    }

    protected void setListener(ServiceCallback callback) {
        this.listener = callback;
    }
}
