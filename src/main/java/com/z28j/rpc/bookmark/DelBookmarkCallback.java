package com.z28j.rpc.bookmark;

import com.z28j.rpc.RpcCallback;

/**
 * Abstract RpcCallback whose subclasses receive an int through onResult.
 */
public abstract class DelBookmarkCallback extends RpcCallback {
  public abstract void onResult(int i);
}
