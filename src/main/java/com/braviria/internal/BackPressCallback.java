/*
 * A back-press callback that is enabled from the start and does nothing, so while registered it
 * swallows back presses.
 */
package com.braviria.internal;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
    public BackPressCallback() {
        super(true);
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
    }
}
