package com.z28j.rpc;

/**
 * A failed RPC call: the HTTP status or 0 for a local failure, with its message.
 */
public class RpcException extends Exception {
    private final int errorCode;

    public RpcException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
