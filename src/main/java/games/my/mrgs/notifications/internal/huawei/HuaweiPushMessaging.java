/*
 * Reads the HMS Push registration token and passes it to a callback as a PushTokenInfo tagged
 * "huawei". initialize stores the context that getToken later uses, so it must be called first.
 * Unlike the Firebase variant, the token is fetched on the calling thread and the callback runs
 * before getToken returns.
 */
package games.my.mrgs.notifications.internal.huawei;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.notifications.internal.PushTokenInfo;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HuaweiPushMessaging implements PushMessaging {

    private static final String TAG = HuaweiPushMessaging.class.getSimpleName();

    @NonNull
    private Context context;

    @Override
    public void getToken(@NonNull final Consumer<PushTokenInfo> callback) {
        MRGSLog.function();

        // Get new Hms Push registration token
        String token = HmsInstanceId.getInstance(context).getToken();

        MRGSLog.d(TAG + " getToken(), " + token);

        // An empty or null token is reported as null rather than as a PushTokenInfo.
        callback.accept(MRGSStringUtils.isNotEmpty(token) ? new PushTokenInfo("huawei", token) : null);
    }

    @Override
    public void initialize(@NonNull Context context) {
        MRGSLog.function();
        this.context = context;

        // Huawei initialization
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }

}
