// Stand-in for Google Play services' task listener: hears a task's value.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
