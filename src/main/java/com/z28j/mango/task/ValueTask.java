package com.z28j.mango.task;

/**
 * T is the type of the value (and so of the result); V is only named by callers, e.g.
 * ValueTask&lt;Boolean, Void&gt;.
 */
public abstract class ValueTask<T, V> extends Task<T> {
    private T value = null;

    public ValueTask(T value) {
        this.value = value;
    }

    @Override
    public T compute() {
        // Returns the constructor value unchanged, so onResult receives exactly that object.
        return value;
    }

    @Override
    public void onResult(T result) {
    }
}
