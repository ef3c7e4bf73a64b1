/*
 * Function that returns the wrapped TemplateTimeoutException's timeout as an Object each time it
 * is invoked, which is the same behavior as ExpiryGetter.
 */
package com.braviria.internal;

import kotlin.jvm.functions.Function0;

public final class ExpirySupplier implements Function0 {

    /** Timeout */
    public final TemplateTimeoutException timer;

    public ExpirySupplier(TemplateTimeoutException templateTimeoutException) {
        this.timer = templateTimeoutException;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return this.timer.timeout;
    }
}
