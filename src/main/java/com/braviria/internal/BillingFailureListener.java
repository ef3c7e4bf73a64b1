package com.braviria.internal;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.coroutines.Continuation;

/**
 * Logs a failed Huawei task and resumes the continuation without an exception.
 */
public final class BillingFailureListener implements OnFailureListener {

    public final Continuation continuation;

    public BillingFailureListener(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override // com.huawei.hmf.tasks.OnFailureListener
    public final void onFailure(Exception it) {
        Logger.CORE.error(it, TaskFailureMessage.INSTANCE);
        // The exception goes only to the log; the continuation resumes with null (a successful Result of null, as
        // Java sees it).
        this.continuation.resumeWith(null);
    }
}
