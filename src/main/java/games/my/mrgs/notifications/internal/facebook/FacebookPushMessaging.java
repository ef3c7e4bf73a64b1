/*
 * Supplies the push token and startup for the cloud-gaming platform. getToken reports the current
 * Facebook user id as the token under the provider name "facebook.gaming", or null when there is
 * no usable token. initialize calls AdRef.start until AdRef reports ready, using a longer timeout
 * after each failed attempt, and gives up after MAX_TRIES failures.
 */
package games.my.mrgs.notifications.internal.facebook;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.notifications.internal.PushTokenInfo;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

import cloudgaming.AdRef;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FacebookPushMessaging implements PushMessaging  {
    private static final String TAG = "FacebookPushMessaging";

    private static final int MAX_TRIES = 3;
    private static final int DEFAULT_TIMEOUT_IN_SEC = 60;

    /**
     * Failure counter kept between calls and guarded by the synchronized initialize; it is reset
     * to 0 after the last failure, so a later call starts again at a 60-second timeout.
     */
    private int currentTry = 0;

    @Override
    public void getToken(@NonNull Consumer<PushTokenInfo> tokenConsumer) {
        MRGSLog.function();
        try {
            final AccessToken token = AccessToken.getCurrentAccessToken();
            // The token counts only if it is present, not expired and carries a non-empty user id;
            // every other case, and any exception, hands null to the consumer.
            if ((token != null) && !token.isExpired() && MRGSStringUtils.isNotEmpty(token.getUserId())) {
                tokenConsumer.accept(new PushTokenInfo("facebook.gaming", token.getUserId()));
                return;
            }
            MRGSLog.d(TAG + " getToken(), failed: token is null or expired");
            tokenConsumer.accept(null);
        } catch (Throwable e) {
            MRGSLog.d(TAG + " getToken(), failed: " + e);
            tokenConsumer.accept(null);
        }
    }

    @Override
    public synchronized void initialize(@NonNull Context context) {
        MRGSLog.function();

        // Timeouts grow as 60, 120 and 180 seconds over the three failures. After a start call
        // that returns without an exception, continue checks isReady again, and if it is still
        // false, start is retried with the same timeout because currentTry is unchanged.
        while (!AdRef.isReady() && currentTry < MAX_TRIES) {
            try {
                AdRef.start(context, DEFAULT_TIMEOUT_IN_SEC * (currentTry + 1));
                continue;
            } catch (FacebookException e) {
                currentTry++;
                if (currentTry < MAX_TRIES) {
                    continue;
                }
                MRGSLog.d(TAG + " initialize failed: " + e);
                currentTry = 0;
            }

            break;
        }
    }
}
