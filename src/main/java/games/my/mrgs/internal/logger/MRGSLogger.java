package games.my.mrgs.internal.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.File;

/**
 * Keeps what the SDK logs, so that it can be sent to the server when the server asks for it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface MRGSLogger {

    void log(@NonNull String message);

    /**
     * Whether completed logs are handed out for sending.
     */
    void setSendingEnabled(boolean enabled);

    /**
     * The oldest log that is no longer written to, while sending is enabled; else null.
     */
    @Nullable
    File getFirstCompletedLog();

    boolean deleteLogFile(@NonNull String name);
}
