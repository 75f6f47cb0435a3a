package com.z28j.rpc.bookmark;

import com.z28j.executor.TaskExecutor;
import com.z28j.rpc.RpcCallback;
import com.z28j.rpc.RpcCancelledException;
import com.z28j.rpc.RpcClient;
import com.z28j.rpc.RpcException;
import com.z28j.rpc.callback.ServiceCallback;
import com.z28j.rpc.converter.Converter;
import com.z28j.rpc.transport.Transport;

public class BookmarkService extends RpcClient {

  public BookmarkService(Converter converter, Transport transport, TaskExecutor taskExecutor,
                         ServiceCallback serviceCallback) {
    super(converter, transport, taskExecutor, serviceCallback);
  }

  public int delBookmark(long id) throws RpcCancelledException, RpcException {
    return (Integer) call("delBookmark", new Object[]{Long.valueOf(id)}, Integer.TYPE);
  }

  public int delTag(String str) throws RpcCancelledException, RpcException {
    return (Integer) call("delTag", new Object[]{str}, Integer.TYPE);
  }

  public int delBookmarks(long[] ids) throws RpcCancelledException, RpcException {
    return (Integer) call("delBookmarks", new Object[]{ids}, Integer.TYPE);
  }

  public Bookmark updateBookmark(Bookmark bookmark) throws RpcCancelledException, RpcException {
    return (Bookmark) call("updateBookmark", new Object[]{bookmark}, Bookmark.class);
  }

  public Bookmark addBookmark(String str, String str2, String str3) throws RpcCancelledException, RpcException {
    return (Bookmark) call("addBookmark", new Object[]{str, str2, str3}, Bookmark.class);
  }

  @Override
  public String getDomain() {
    return "rpc.sqbrowser";
  }

  public void delBookmarkAsync(final long id, final DelBookmarkCallback delBookmarkCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(delBookmarkCallback);
        try {
          final int delBookmark = delBookmark(id);
          if (delBookmarkCallback != null) {
            runnable = new Runnable() {
              public void run() {
                delBookmarkCallback.onResult(delBookmark);
              }
            };
          }
        } catch (RpcCancelledException e) {
          runnable = buildSuccessTask(delBookmarkCallback);
        } catch (RpcException e) {
          runnable = buildErrorTask(delBookmarkCallback, e);
        }
        postToMainThread(runnable);
      }
    });
  }

  public void updateBookmarkAsync(final Bookmark bookmark, final UpdateBookmarkCallback
      updateBookmarkCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(updateBookmarkCallback);
        try {
          final Bookmark updateBookmark = updateBookmark(bookmark);
          if (updateBookmarkCallback != null) {
            runnable = new Runnable() {
              public void run() {
                updateBookmarkCallback.setListener(updateBookmark);
              }
            };
          }
        } catch (RpcCancelledException e) {
          runnable = buildSuccessTask(updateBookmarkCallback);
        } catch (RpcException e) {
          runnable = buildErrorTask(updateBookmarkCallback, e);
        }
        postToMainThread(runnable);
      }
    });
  }

  public void delTagAsync(final String str, final DelTagCallback delTagCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(delTagCallback);
        try {
          final int delTag = delTag(str);
          if (delTagCallback != null) {
            runnable = new Runnable() {
              public void run() {
                delTagCallback.onResult(delTag);
              }
            };
          }
        } catch (RpcCancelledException e) {
          runnable = buildSuccessTask(delTagCallback);
        } catch (RpcException e) {
          runnable = buildErrorTask(delTagCallback, e);
        }
        postToMainThread(runnable);
      }
    });
  }

  public void modifyTagAsync(final String str, final String str2, final ModifyTagCallback modifyTagCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(modifyTagCallback);
        try {
          final Bookmark[] modifyTag = modifyTag(str, str2);
          if (modifyTagCallback != null) {
            runnable = new Runnable() {
              public void run() {
                modifyTagCallback.onResult(modifyTag);
              }
            };
          }
        } catch (RpcCancelledException e) {
          runnable = buildSuccessTask(modifyTagCallback);
        } catch (RpcException e) {
          runnable = buildErrorTask(modifyTagCallback, e);
        }
        postToMainThread(runnable);
      }
    });
  }

  public void addBookmarkAsync(final String str, final String str2, final String str3, final AddBookmarkCallback addBookmarkCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(addBookmarkCallback);
        try {
          final Bookmark addBookmark = addBookmark(str, str2, str3);
          if (addBookmarkCallback != null) {
            runnable = new Runnable() {
              public void run() {
                addBookmarkCallback.setListener(addBookmark);
              }
            };
          }
        } catch (RpcCancelledException e) {
          runnable = buildSuccessTask(addBookmarkCallback);
        } catch (RpcException e) {
          runnable = buildErrorTask(addBookmarkCallback, e);
        }
        postToMainThread(runnable);
      }
    });
  }

  public void updateBookmarksTagAsync(final String str, final long[] ids, final UpdateBookmarksTagCallback
      updateBookmarksTagCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(updateBookmarksTagCallback);
        try {
          final Bookmark[] updateBookmarksTag = updateBookmarksTag(str, ids);
          if (updateBookmarksTagCallback != null) {
            runnable = new Runnable() {
              public void run() {
                updateBookmarksTagCallback.onResult(updateBookmarksTag);
              }
            };
          }
        } catch (RpcCancelledException e) {
          runnable = buildSuccessTask(updateBookmarksTagCallback);
        } catch (RpcException e) {
          runnable = buildErrorTask(updateBookmarksTagCallback, e);
        }
        postToMainThread(runnable);
      }
    });
  }

  public void delBookmarksAsync(final long[] ids, final DelBookmarksCallback delBookmarksCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(delBookmarksCallback);
        try {
          final int delBookmarks = delBookmarks(ids);
          if (delBookmarksCallback != null) {
            runnable = new Runnable() {
              public void run() {
                delBookmarksCallback.onResult(delBookmarks);
              }
            };
          }
        } catch (RpcCancelledException e) {
          runnable = buildSuccessTask(delBookmarksCallback);
        } catch (RpcException e) {
          runnable = buildErrorTask(delBookmarksCallback, e);
        }
        postToMainThread(runnable);
      }
    });
  }

  public Bookmark[] modifyTag(String str, String str2) throws RpcCancelledException, RpcException {
    return (Bookmark[]) call("modifyTag", new Object[]{str, str2}, Bookmark[].class);
  }

  public Bookmark[] updateBookmarksTag(String str, long[] ids) throws RpcCancelledException, RpcException {
    return (Bookmark[]) call("updateBookmarksTag", new Object[]{str, ids}, Bookmark[].class);
  }

  @Override
  public String getServiceName() {
    return "BookmarkService";
  }

  public Bookmark[] getList() throws RpcCancelledException, RpcException {
    return (Bookmark[]) call("getList", new Object[0], Bookmark[].class);
  }
}
