package com.z28j.mango.task;

public abstract class ValueTask extends Task {
    private Object value = null;

    public ValueTask(Object value) {
        this.value = value;
    }

    @Override
    public Object compute() {
        // Returns the constructor value unchanged, so onResult receives exactly that object.
        return value;
    }

    @Override
    public void onResult(Object result) {
    }
}
