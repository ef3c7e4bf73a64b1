/*
 * Operations needed from a web view controller: the URL, saving state to a Bundle, deciding URL
 * overrides, dismissal and an optional custom tab package.
 */
package games.my.mrgs.authentication.internal;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface WebViewController {

    String getUrl();

    void saveStateToBundle(Bundle outState);

    boolean shouldOverrideUrlLoading(String url);

    void dismiss();

    @Nullable
    String getCustomTabPackage();
}
