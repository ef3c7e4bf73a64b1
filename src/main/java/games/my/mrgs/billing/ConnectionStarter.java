/*
 * Contract for billing objects whose setup begins with an explicit connection start.
 */
package games.my.mrgs.billing;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface ConnectionStarter {

    /**
     * Start initialization process.
     */
    void startConnection();
}
