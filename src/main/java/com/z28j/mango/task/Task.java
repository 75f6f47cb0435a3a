/*
 * compute() yields a value that is handed to onResult(); an optional token can cancel delivery.
 */
package com.z28j.mango.task;

public abstract class Task<T> {
    public abstract T compute();

    public void onResult(T result) {
    }

    public CancelToken token;
}
