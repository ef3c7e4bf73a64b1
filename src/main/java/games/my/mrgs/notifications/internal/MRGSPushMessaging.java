package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.notifications.internal.facebook.FacebookPushMessaging;
import games.my.mrgs.notifications.internal.google.GooglePushMessaging;
import games.my.mrgs.notifications.internal.huawei.HuaweiPushMessaging;

/**
 * Holds the push service that gives the push token: the one handed in, or the platform's.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSPushMessaging {

    private static volatile PushMessaging instance;

    private MRGSPushMessaging() {
    }

    public static void init(@NonNull PushMessaging pushMessaging) {
        instance = pushMessaging;
    }

    /** Huawei's push kit on Huawei, Facebook's on its cloud, Google's (Firebase) elsewhere. */
    public static void init(@NonNull MRGSPlatform platform) {
        switch (platform) {
            case HUAWEI:
                init(new HuaweiPushMessaging());
                break;
            case FACEBOOK_CLOUD:
                init(new FacebookPushMessaging());
                break;
            default:
                init(new GooglePushMessaging());
                break;
        }
    }

    @NonNull
    public static PushMessaging getInstance() {
        return instance;
    }
}
