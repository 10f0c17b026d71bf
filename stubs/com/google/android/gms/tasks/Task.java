// Stand-in for Google Play services tasks (not available here): an already completed task.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;

    public Task(T result) { this.result = result; }

    public T getResult() { return result; }

    /**
     * Always true here; real Play services tasks can fail.
     */
    public boolean isSuccessful() { return true; }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
