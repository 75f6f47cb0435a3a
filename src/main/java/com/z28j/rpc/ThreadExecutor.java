/*
 * TaskExecutor backed by TaskScheduler: execute wraps the runnable in a Task whose compute runs it
 * and returns null, while runDirectly submits a ValueTask with a null value and runs the runnable
 * in its onResult.
 */
package com.z28j.rpc;

import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.task.ValueTask;
import com.z28j.executor.TaskExecutor;

public class ThreadExecutor extends TaskExecutor {
    @Override
    public void execute(final Runnable task) {
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                task.run();
                return null;
            }
        });
    }

    @Override
    public void runDirectly(final Runnable runnable) {
        TaskScheduler.submitValue(null, new ValueTask(null) {
            @Override
            public void onResult(Object result) {
                runnable.run();
            }
        });
    }
}
