/*
 * Base for per-module diagnostics: subclasses must supply an integration result, while
 * recommendations and settings text default to empty and hasSettings defaults to false.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class DiagnosticInfo {

    @NonNull
    public abstract String getIntegrationResult();

    @NonNull
    public String getRecommendations() {
        return "";
    }

    @NonNull
    public String getSettingsInfo() {
        return "";
    }

    public boolean hasSettings() {
        return false;
    }
}
