/*
 * Carries the client id and optional connection settings for MyGames sign-in, as a
 * module-parameter object that can be copied. The public init factory validates the client id.
 * Host and the dev-environment flag can be changed afterwards through setters. copy gives an
 * independent instance holding the same three values.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.internal.utils.Preconditions;

public final class MRGSMyGamesAuthParams implements MRGSModuleParams {
    
    @NonNull
    private final String clientId;

    /**
     * Left package-private and mutable, so code in this package and setHost can both change it
     * after construction. Null means no host was set.
     */
    @Nullable
    String host;

    private boolean isDevEnvironment;

    /**
     * Skips the empty check that init performs, so tests can build an instance with any client id.
     */
    @VisibleForTesting
    MRGSMyGamesAuthParams(@NonNull final String clientId) {
        this.clientId = clientId;
    }

    @NonNull
    public static MRGSMyGamesAuthParams init(@NonNull final String clientId) {
        Preconditions.checkStringNotEmpty(clientId, "MyGames clientId cannot be null or empty.");
        return new MRGSMyGamesAuthParams(clientId);
    }

    @NonNull
    public String getClientId() {
        return clientId;
    }

    @Nullable
    public String getHost() {
        return host;
    }

    public boolean isDevEnvironment() {
        return isDevEnvironment;
    }

    public void setDevEnvironment(boolean devEnvironment) {
        isDevEnvironment = devEnvironment;
    }

    public void setHost(@Nullable final String host) {
        this.host = host;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSMyGamesAuthParams{" +
                "clientId='" + clientId + '\'' +
                ", host=" + host +
                ", isDevEnvironment=" + isDevEnvironment +
                '}';
    }

    /**
     * Copies field by field through the package constructor below. Later setter calls on either
     * instance do not affect the other.
     */
    @NonNull
    @Override
    public MRGSMyGamesAuthParams copy() {
        return new MRGSMyGamesAuthParams(this);
    }

    @VisibleForTesting
    MRGSMyGamesAuthParams(@NonNull final MRGSMyGamesAuthParams params) {
        clientId = params.clientId;
        host = params.host;
        isDevEnvironment = params.isDevEnvironment;
    }
}
