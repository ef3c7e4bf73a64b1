/*
 * Runs when a template load timer expires. If the owning fragment has not marked itself loaded, it
 * logs a TemplateTimeoutException and passes that exception to the fragment's timeout handler.
 */
package com.braviria.internal;

import android.app.Activity;

public final class AdTimeoutRunnable implements Runnable {

    public final WebViewFragment owner;

    public final long timeout;

    public AdTimeoutRunnable(WebViewFragment webViewFragment, long j10) {
        this.owner = webViewFragment;
        this.timeout = j10;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.owner.loaded.get()) {
            return;
        }
        Activity activity = this.owner.getActivity();
        // The report is skipped only while the host activity is finishing; with no activity
        // attached, the timeout is still reported.
        if (activity == null || !activity.isFinishing()) {
            TemplateTimeoutException templateTimeoutException = new TemplateTimeoutException(this.timeout);
            Logger.ADS.error(templateTimeoutException, new ExpiryGetter(templateTimeoutException));
            WebViewFragment.onTimeout(this.owner, templateTimeoutException);
        }
    }
}
