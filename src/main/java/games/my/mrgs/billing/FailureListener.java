/*
 * Passes the exception of a failed Huawei task to MRGSBillingHuawei.logSubscriptionError.
 */
package games.my.mrgs.billing;

import com.huawei.hmf.tasks.OnFailureListener;

public final class FailureListener implements OnFailureListener {
    @Override
    public void onFailure(Exception e) {
        MRGSBillingHuawei.logSubscriptionError(e);
    }
}
