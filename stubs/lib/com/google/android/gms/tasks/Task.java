/* Stand-in for Google Play services location (the Play services app is not on these machines): reads the platform LocationManager. Only the members the app calls. */
package com.google.android.gms.tasks;

/** A finished task: listeners added to it are told its outcome at once. */
public final class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }
}
