// Stand-in for Google Play services Tasks (not served here): the result of an asynchronous operation.
// Completed through TaskCompletionSource or Tasks; listeners run on their executor (main thread by default),
// also when added after completion.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * This class is concrete here and has no cancellation or continuations. The library's Task is
 * abstract and also offers isCanceled, continueWith and onSuccessTask.
 */
public class Task<TResult> {
    private final Object lock = new Object();
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> listeners = new ArrayList<>();

    Task() {
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
    }

    /**
     * The library also has overloads that take an Activity and drop the listener when that
     * activity stops, and this stub does not.
     */
    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        return addListener(executor, () -> {
            if (isSuccessful()) {
                listener.onSuccess(getResult());
            }
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return addListener(executor, () -> {
            Exception e = getException();
            if (e != null) {
                listener.onFailure(e);
            }
        });
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return addListener(executor, () -> listener.onComplete(this));
    }

    private Task<TResult> addListener(Executor executor, Runnable call) {
        Runnable dispatch = () -> executor.execute(call);
        synchronized (lock) {
            if (!complete) {
                listeners.add(dispatch);
                return this;
            }
        }
        dispatch.run();
        return this;
    }

    /** Completes the task once; false if it was already complete. */
    boolean complete(TResult result, Exception exception) {
        List<Runnable> waiting;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable dispatch : waiting) {
            dispatch.run();
        }
        return true;
    }
}
