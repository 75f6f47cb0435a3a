/*
 * Background task, submitted by HomeActivity at start-up, that deletes history older than a fixed
 * cutoff.
 */
package com.garralia.feel;

import com.z28j.feel.history.HistoryManager;
import com.z28j.mango.task.Task;

class DeleteOldHistoryTask extends Task {
    final HomeActivity activity;

    DeleteOldHistoryTask(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public Object compute() {
        // 2,592,000,000 ms is 30 days, so entries older than 30 days before now are removed.
        HistoryManager.getInstance().deleteHistoryBefore(System.currentTimeMillis() - 2592000000L);
        return null;
    }
}
