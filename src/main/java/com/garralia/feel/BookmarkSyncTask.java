/*
 * Background task that asks the bookmark manager to sync if needed; HomeActivity submits it only
 * for a logged-in user with auto-sync on.
 */
package com.garralia.feel;

import com.z28j.feel.mark.BookmarkManager;
import com.z28j.mango.task.Task;

class BookmarkSyncTask extends Task {
    final HomeActivity activity;

    BookmarkSyncTask(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public Object compute() {
        BookmarkManager.getInstance().syncIfNeeded();
        return null;
    }
}
