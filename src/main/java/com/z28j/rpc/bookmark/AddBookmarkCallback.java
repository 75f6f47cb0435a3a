/*
 * Abstract RpcCallback whose subclasses receive a Bookmark through setListener.
 */
package com.z28j.rpc.bookmark;

import com.z28j.rpc.RpcCallback;

public abstract class AddBookmarkCallback extends RpcCallback {
  public abstract void setListener(Bookmark bookmark);
}
