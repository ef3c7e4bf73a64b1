/*
 * Single-method callback used to ask for the web view to be dismissed.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface WebViewInterface {

    void dismiss();
}
