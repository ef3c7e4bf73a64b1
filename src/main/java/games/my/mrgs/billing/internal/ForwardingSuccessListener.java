/*
 * Huawei task success listener that holds a TaskCallback, set once at construction.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnSuccessListener;

public final class ForwardingSuccessListener implements OnSuccessListener {

    public final TaskCallback callback;

    public ForwardingSuccessListener(TaskCallback callback) {
        this.callback = callback;
    }
}
