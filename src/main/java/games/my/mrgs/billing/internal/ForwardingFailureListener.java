/*
 * Huawei task failure listener that holds a TaskCallback, set once at construction.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnFailureListener;

public final class ForwardingFailureListener implements OnFailureListener {

    public final TaskCallback callback;

    public ForwardingFailureListener(TaskCallback callback) {
        this.callback = callback;
    }
}
