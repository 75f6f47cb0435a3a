/*
 * Exposes bookmark and tag operations of a remote service in two forms: blocking methods and async
 * variants that take callbacks. Each blocking method passes three things to the inherited call:
 * the remote method name, its arguments packed into an Object array in declared order, and the
 * expected result type. It then casts the result. Each async method wraps its blocking counterpart
 * in a task for submitTask and builds a runnable for the callback from the outcome. It then hands
 * that runnable to postToMainThread. The method-name strings and the argument order form the
 * request contract, so changing either changes what the remote side receives.
 */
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

  /**
   * The result is cast to Integer and auto-unboxed, so a null result from call throws
   * NullPointerException here. The id is boxed to a Long so it fits in the Object array.
   */
  public int delBookmark(long id) throws RpcCancelledException, RpcException {
    return (Integer) call("delBookmark", new Object[]{Long.valueOf(id)}, Integer.TYPE);
  }

  public int delTag(String tag) throws RpcCancelledException, RpcException {
    return (Integer) call("delTag", new Object[]{tag}, Integer.TYPE);
  }

  /**
   * The whole long array is sent as a single argument, not spread into several. An empty array is
   * still one argument.
   */
  public int delBookmarks(long[] ids) throws RpcCancelledException, RpcException {
    return (Integer) call("delBookmarks", new Object[]{ids}, Integer.TYPE);
  }

  public Bookmark updateBookmark(Bookmark bookmark) throws RpcCancelledException, RpcException {
    return (Bookmark) call("updateBookmark", new Object[]{bookmark}, Bookmark.class);
  }

  /**
   * Arguments go in the order url, title, path, so swapping two of them changes which remote
   * parameter each one fills.
   */
  public Bookmark addBookmark(String url, String title, String path) throws RpcCancelledException, RpcException {
    return (Bookmark) call("addBookmark", new Object[]{url, title, path}, Bookmark.class);
  }

  @Override
  public String getDomain() {
    // Fixed domain name. With PhpTransport's buildPath, the dots become slashes, giving the
    // directory rpc/sqbrowser.
    return "rpc.sqbrowser";
  }

  public void delBookmarkAsync(final long id, final DelBookmarkCallback delBookmarkCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(delBookmarkCallback);
        try {
          // Runs the blocking call on the task. The int result is held in a final local so the
          // inner runnable can read it later.
          final int delBookmark = delBookmark(id);
          // With a null callback no runnable is built, so on success runnable stays null and null
          // is what gets posted.
          if (delBookmarkCallback != null) {
            runnable = new Runnable() {
              public void run() {
                delBookmarkCallback.onResult(delBookmark);
              }
            };
          }
        } catch (RpcCancelledException e) {
          // A cancellation is routed to buildSuccessTask rather than buildErrorTask, so it never
          // takes the error path here.
          runnable = buildSuccessTask(delBookmarkCallback);
        } catch (RpcException e) {
          // Any other RpcException is passed with the callback to buildErrorTask.
          runnable = buildErrorTask(delBookmarkCallback, e);
        }
        // Exactly one value, a runnable or null, is posted per task, whichever branch ran.
        postToMainThread(runnable);
      }
    });
  }

  /**
   * Same task flow as delBookmarkAsync, around updateBookmark and its returned Bookmark.
   */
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

  /**
   * Same task flow as delBookmarkAsync, carrying delTag's int result.
   */
  public void delTagAsync(final String tag, final DelTagCallback delTagCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(delTagCallback);
        try {
          final int delTag = delTag(tag);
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

  /**
   * Same task flow. The Bookmark array from modifyTag is what reaches onResult.
   */
  public void modifyTagAsync(final String fromTag, final String toTag, final ModifyTagCallback modifyTagCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(modifyTagCallback);
        try {
          final Bookmark[] modifyTag = modifyTag(fromTag, toTag);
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

  /**
   * Same task flow, wrapping addBookmark with its three strings in the same order.
   */
  public void addBookmarkAsync(final String url, final String title, final String path, final AddBookmarkCallback addBookmarkCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(addBookmarkCallback);
        try {
          final Bookmark addBookmark = addBookmark(url, title, path);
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

  /**
   * Same task flow. The ids array is captured by reference, so changing it after this call but
   * before the task runs changes what is sent.
   */
  public void updateBookmarksTagAsync(final String tag, final long[] ids, final UpdateBookmarksTagCallback
      updateBookmarksTagCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(updateBookmarksTagCallback);
        try {
          final Bookmark[] updateBookmarksTag = updateBookmarksTag(tag, ids);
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

  /**
   * Same task flow as delBookmarkAsync. As with updateBookmarksTagAsync, the ids array is read
   * only when the task runs.
   */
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

  /**
   * Sends fromTag then toTag. Unlike the int methods, a null result from call passes through this
   * cast as a null array without throwing.
   */
  public Bookmark[] modifyTag(String fromTag, String toTag) throws RpcCancelledException, RpcException {
    return (Bookmark[]) call("modifyTag", new Object[]{fromTag, toTag}, Bookmark[].class);
  }

  public Bookmark[] updateBookmarksTag(String tag, long[] ids) throws RpcCancelledException, RpcException {
    return (Bookmark[]) call("updateBookmarksTag", new Object[]{tag, ids}, Bookmark[].class);
  }

  @Override
  public String getServiceName() {
    // Fixed service name. With PhpTransport it becomes the file-name prefix, for example
    // BookmarkService.getList.php.
    return "BookmarkService";
  }

  public Bookmark[] getList() throws RpcCancelledException, RpcException {
    // Sends an empty argument array because the remote getList takes no parameters.
    return (Bookmark[]) call("getList", new Object[0], Bookmark[].class);
  }
}
