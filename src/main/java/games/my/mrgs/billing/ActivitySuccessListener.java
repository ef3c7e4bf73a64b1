package games.my.mrgs.billing;

import android.app.Activity;

import com.huawei.hmf.tasks.OnSuccessListener;

/**
 * Huawei task success listener that keeps the Activity it was created with.
 */
public final class ActivitySuccessListener implements OnSuccessListener {

    public final Activity activity;

    public ActivitySuccessListener(Activity activity) {
        this.activity = activity;
    }
}
