package com.z28j.mango.task;

public abstract class Task {
    /**
     * Called on a pool thread. The returned value is handed to onResult.
     */
    public abstract Object compute();

    public void onResult(Object result) {
    }

    /**
     * When null, the task always delivers its result.
     */
    public CancelToken token;
}
