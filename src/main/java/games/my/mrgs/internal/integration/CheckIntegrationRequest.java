package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.MRGSRequest;

/**
 * The request that asks the server to check the app's settings there ("checkIntegration").
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class CheckIntegrationRequest extends MRGSRequest {

    public static final String ACTION = "checkIntegration";

    CheckIntegrationRequest() {
        mGet.put("action", ACTION);
        mSendingParams.put("SEND_NOW", true);
        mSendingParams.put("NOT_STORE", true);
    }

    public void addPostParam(@NonNull String key, Object value) {
        mPost.put(key, value);
    }
}
