/*
 * Fetches the Firebase Cloud Messaging registration token and hands it to a callback as a
 * PushTokenInfo tagged "google". initialize must run first, because it sets up the default
 * FirebaseApp that FirebaseMessaging.getInstance depends on. getToken then resolves
 * asynchronously.
 */
package games.my.mrgs.notifications.internal.google;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.notifications.internal.PushTokenInfo;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class GooglePushMessaging implements PushMessaging {

    private static final String TAG = GooglePushMessaging.class.getSimpleName();

    @Override
    public void getToken(@NonNull final Consumer<PushTokenInfo> callback) {
        MRGSLog.function();

        // The token arrives later through the task listener, so getToken returns before the
        // callback fires.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed task and an empty token both reach the callback as null, so callers
                    // see no token in either case.
                    if (!task.isSuccessful()) {
                        Exception error = task.getException();
                        MRGSLog.d(TAG + " getToken() failed, cause: " + error);
                        callback.accept(null);
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();
                    MRGSLog.d(TAG + " getToken(), " + token);

                    callback.accept(MRGSStringUtils.isNotEmpty(token) ? new PushTokenInfo("google", token) : null);
                });

    }

    @Override
    public void initialize(@NonNull Context context) {
        MRGSLog.function();

        FirebaseApp.initializeApp(context);
    }

}
