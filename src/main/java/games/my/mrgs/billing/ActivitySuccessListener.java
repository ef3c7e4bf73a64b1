/*
 * When the Huawei IAP start-activity task succeeds, hands its StartIapActivityResult and the
 * Activity captured at construction to MRGSBillingHuawei.startIapActivity2.
 */
package games.my.mrgs.billing;

import android.app.Activity;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.StartIapActivityResult;

public final class ActivitySuccessListener implements OnSuccessListener<StartIapActivityResult> {

    public final Activity activity;

    public ActivitySuccessListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(StartIapActivityResult result) {
        MRGSBillingHuawei.startIapActivity2(activity, result);
    }
}
