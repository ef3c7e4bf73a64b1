/*
 * Function passed to Logger.ADS.error; each call returns the wrapped TemplateTimeoutException's
 * timeout, boxed as an Object.
 */
package com.braviria.internal;

import kotlin.jvm.functions.Function0;

public final class ExpiryGetter implements Function0 {

    /** Timeout */
    public final TemplateTimeoutException timer;

    public ExpiryGetter(TemplateTimeoutException templateTimeoutException) {
        this.timer = templateTimeoutException;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return this.timer.timeout;
    }
}
