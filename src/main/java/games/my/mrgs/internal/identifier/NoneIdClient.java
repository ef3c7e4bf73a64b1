/*
 * Null-object IdClient used when anonymization is on or the platform has no advertising id. It
 * never yields an id and always reports itself unavailable. getInfo never throws and returns a
 * fixed Info with a null id and limited ad tracking, so OpenUDID falls through to its next source.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class NoneIdClient implements IdClient {

    /**
     * One shared Info per instance; it always reports limited ad tracking.
     */
    private final Info NONE = new Info() {
        @Override
        public String getId() {
            return null;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return true;
        }
    };

    @Nullable
    @Override
    public String getId() {
        return null;
    }

    @Override
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        return NONE;
    }

    @Override
    public boolean hasId() {
        return false;
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        return false;
    }
}
