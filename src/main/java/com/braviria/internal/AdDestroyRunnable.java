/*
 * Tears down a banner view in a fixed order: the web view goes first, then the ad's resources,
 * then the lifecycle moves to DESTROYED, and finally the view-model store is cleared.
 */
package com.braviria.internal;

import androidx.lifecycle.Lifecycle;

public final class AdDestroyRunnable implements Runnable {

    public final InternalBannerView owner;

    public AdDestroyRunnable(InternalBannerView internalBannerView) {
        this.owner = internalBannerView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.destroyWebView();
        this.owner.getAdvertising().release();
        this.owner.getLifecycle().setCurrentState(Lifecycle.State.DESTROYED);
        this.owner.getViewModelStore().clear();
    }
}
