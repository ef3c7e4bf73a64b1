package com.braviria.internal;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.Result;

/**
 * Logs a failed Huawei task and resumes the continuation without an exception.
 */
public final class BillingFailureListener implements OnFailureListener {

    public final g9.f continuation;

    public BillingFailureListener(g9.f continuation) {
        this.continuation = continuation;
    }

    @Override // com.huawei.hmf.tasks.OnFailureListener
    public final void onFailure(Exception it) {
        Logger2.CORE.error(it, TaskFailureMessage.INSTANCE);
        // The exception goes only to the log; the continuation resumes with null.
        this.continuation.resumeWith(Result.c(null));
    }
}
