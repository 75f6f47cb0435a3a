/*
 * Receives service-wide outcomes: an error code with message, or success.
 */
package com.z28j.rpc.callback;

public abstract class ServiceCallback {
  public abstract void onError(int code, String message);
  public abstract void onSuccess();
}
