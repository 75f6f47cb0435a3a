/*
 * Abstract task runner: subclasses decide how execute runs, runDirectly runs inline.
 */
package com.z28j.executor;

/**
 * 任务执行器
 */
public abstract class TaskExecutor {
    /**
     * 执行一个任务
     */
    public abstract void execute(Runnable r);

    public void runDirectly(Runnable r) {
        r.run();
    }
}
