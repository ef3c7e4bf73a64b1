/*
 * Requests the billing config asynchronously and completes a coroutine continuation with the
 * outcome; every call into the billing library goes through reflection.
 */
package com.braviria.internal;

import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;

import java.lang.reflect.Proxy;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

public final class BillingConfigRunnable implements Runnable {

    public final BillingClientWrapper billingClient;

    public final Continuation continuation;

    public BillingConfigRunnable(BillingClientWrapper billingClientWrapper, Continuation continuation) {
        this.billingClient = billingClientWrapper;
        this.continuation = continuation;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            Object[] args = new Object[2];
            // Builds GetBillingConfigParams through newBuilder().build(), with both methods looked
            // up by name.
            Object builder = GetBillingConfigParams.class.getMethod("newBuilder", new Class[0]).invoke(null, new Object[0]);
            args[0] = builder.getClass().getMethod("build", new Class[0]).invoke(builder, new Object[0]);
            // A dynamic proxy implements BillingConfigResponseListener and forwards its calls to
            // BillingConfigListenerProxy, which wraps a callback holding the continuation, so the
            // library's answer resumes it.
            args[1] = Proxy.newProxyInstance(BillingConfigListenerProxy.class.getClassLoader(), new Class[]{BillingConfigResponseListener.class}, new BillingConfigListenerProxy(new BillingConfigCallback(this.continuation)));
            this.billingClient.client.getClass().getMethod("getBillingConfigAsync", GetBillingConfigParams.class, BillingConfigResponseListener.class).invoke(this.billingClient.client, args);
        } catch (Exception e) {
            // Any failure, such as a method missing from the billing library at run time, resumes
            // the continuation with that exception as a failed Result.
            this.continuation.resumeWith(ResultKt.createFailure(e));
        }
    }
}
