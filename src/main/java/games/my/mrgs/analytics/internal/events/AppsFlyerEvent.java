package games.my.mrgs.analytics.internal.events;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Map;

/**
 * An event of a purchase for AppsFlyer, with the values AppsFlyer reads.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class AppsFlyerEvent {

    @NonNull
    public abstract Map<String, Object> toMap();
}
