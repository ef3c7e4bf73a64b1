package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONObject;

/**
 * The remote config's settings for the IronSource adapter, kept as the server sent them.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class IronSourceAdapterConfig {

    @NonNull
    private final JSONObject settings;

    private IronSourceAdapterConfig(@NonNull JSONObject settings) {
        this.settings = settings;
    }

    @NonNull
    public static IronSourceAdapterConfig from(@NonNull JSONObject settings) {
        return new IronSourceAdapterConfig(settings);
    }

    @NonNull
    @Override
    public String toString() {
        return "IronSourceAdapterConfig" + settings;
    }
}
