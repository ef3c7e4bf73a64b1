/*
 * Callback pair for start and stop events.
 */
package com.weldedor.android.caldedex.core.internal;

public interface StartStopListener {

    void onStart();

    void onStop();
}
