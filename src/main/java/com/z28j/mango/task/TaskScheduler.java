/*
 * Static front end over one shared TaskRunner.
 */
package com.z28j.mango.task;

import android.app.Activity;

public class TaskScheduler {

    private static TaskRunner runner = new TaskRunner();

    public static int getDefaultCount(Activity activity) {
        int count = 10;
        return count;
    }

    private static TaskRunner getRunner() {
        return runner;
    }

    /**
     * Gives the task a fresh token linked after the caller's, so cancelling the caller's token
     * also cancels this task; a null token submits the task without one.
     */
    public static void executeWithToken(CancelToken token, Task task) {
        if (task == null) {
            return;
        }
        if (token == null) {
            submit(task);
            return;
        }
        task.token = new CancelToken();
        token.link(task.token);
        getRunner().submit(task);
    }

    public static void submitValue(CancelToken token, ValueTask task) {
        // Uses the caller's token directly, so a null token means the task always delivers.
        task.token = token;
        getRunner().submit(task);
    }

    public static void submit(Task task) {
        getRunner().submit(task);
    }
}
