/*
 * Task failure listener that only stores the values it is built with: the error handler, the
 * consume request, the consume callback and the validation result, each kept in a public final
 * field set once in the constructor.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnFailureListener;

public final class ConsumeFailureListener implements OnFailureListener {
    public final BillingErrorHandler owner;
    public final ConsumeRequest consumeRequest;
    public final ConsumeCallback consumeCallback;
    public final ValidationResultV2 validationResult;

    public ConsumeFailureListener(BillingErrorHandler owner,
                                  ConsumeRequest consumeRequest,
                                  ConsumeCallback consumeCallback,
                                  ValidationResultV2 validationResult) {
        this.owner = owner;
        this.consumeRequest = consumeRequest;
        this.consumeCallback = consumeCallback;
        this.validationResult = validationResult;
    }
}
