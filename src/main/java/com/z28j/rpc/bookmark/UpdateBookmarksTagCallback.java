package com.z28j.rpc.bookmark;

import com.z28j.rpc.RpcCallback;

/**
 * Abstract RpcCallback whose subclasses receive a Bookmark array through onResult.
 */
public abstract class UpdateBookmarksTagCallback extends RpcCallback {
  public abstract void onResult(Bookmark[] bookmarks);
}
