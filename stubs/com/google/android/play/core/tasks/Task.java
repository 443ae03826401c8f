package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core 1.x's Task, which no registry here serves: a task that is complete from
 * the start, with a result or an exception. A listener added to it is called at once.
 */
public class Task<ResultT> {

    private final ResultT result;
    private final Exception exception;

    public Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public ResultT getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        // Calls the listener inline; the library posts it to the main thread.
        listener.onComplete(this);
        return this;
    }
}
