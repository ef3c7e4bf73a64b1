package games.my.mrgs.coppa.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.utils.optional.BiConsumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CoppaIml extends MRGSCOPPA {
    @Nullable
    private volatile String appId;
    @Nullable
    private volatile String appSecret;

    @Override
    public void setUp(@NonNull String appId, @NonNull String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public void showCoppaFlowIfNeed(@NonNull Activity activity, @Nullable BiConsumer<MRGSCOPPAShowResult, MRGSError> callback) {
        throw new UnsupportedOperationException("The COPPA flow is not in the build yet");
    }

    public void reset() {
    }
}
