package games.my.mrgs.billing;

import androidx.annotation.RestrictTo;

/**
 * A store billing that hears the game's activity start (forwarded by the billing module).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface BillingEventListener {
    void onStart();
}
