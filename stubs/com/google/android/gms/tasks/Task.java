// Stand-in for Google Play services' com.google.android.gms.tasks.Task (play-services-tasks), which is not
// available here. The stand-ins only hand out tasks that are already complete (see Tasks); listeners are
// called on the main looper, as the real default executor does.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** Throws IllegalStateException when the task failed (cause: the failure) or is not complete. */
    public abstract TResult getResult();

    /** Throws the failure itself when it is an exceptionType, else as getResult(). */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** As addOnCompleteListener, but not called once the activity is finishing or destroyed. */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);
}
