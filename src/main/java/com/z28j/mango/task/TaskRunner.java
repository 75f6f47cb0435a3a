/*
 * Runs tasks on a shared cached thread pool and hands each result back through a Handler, so
 * onResult runs on the thread whose Looper was current when this runner was built. Tasks with a
 * CancelToken are checked before and after compute(); a dead token drops the task silently and
 * onResult is never called.
 */
package com.z28j.mango.task;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {

    /**
     * Static, so every TaskRunner shares the same pool.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    class TaskRunnable implements Runnable {
        private Task task;

        public TaskRunnable(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task != null) {
                Result result = null;
                // Without a token the task always computes and delivers its result.
                if (task.token == null) {
                    result = new Result(task, task.compute());
                    handler.sendMessage(handler.obtainMessage(1, result));
                } else {
                    // The token is non-null here, so this only tests whether it was cancelled
                    // before work started.
                    if (!CancelToken.isAlive(task.token)) {
                        return;
                    }
                    Object object = task.compute();
                    // The token may have been cancelled while computing
                    if (!CancelToken.isAlive(task.token)) {
                        return;
                    }
                    result = new Result(task, object);
                    handler.sendMessage(handler.obtainMessage(1, result));
                }
            }
        }
    }

    private static class Result {
        Object value;
        Task task;

        public Result(Task task, Object value) {
            this.task = task;
            this.value = value;
        }
    }

    /**
     * Handler's no-argument constructor binds to the creating thread's Looper, so that thread must
     * have one.
     */
    private ResultHandler handler = new ResultHandler();

    private static class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Result result = (Result) msg.obj;
                    result.task.onResult(result.value);
                    break;
                default:
                    break;
            }
        }
    }

    public void submit(Task task) {
        if (task == null) {
            return;
        }
        executor.execute(new TaskRunnable(task));
    }
}
