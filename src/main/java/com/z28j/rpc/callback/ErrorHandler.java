/*
 * Hook for non-200 HTTP responses; implementations may throw RpcException.
 */
package com.z28j.rpc.callback;

import com.z28j.rpc.RpcException;

public abstract class ErrorHandler {
  public abstract void handleError(int code, String message) throws RpcException;
}
