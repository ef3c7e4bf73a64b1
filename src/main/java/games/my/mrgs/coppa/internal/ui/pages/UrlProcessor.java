/*
 * Callback with one onProcess overload per page type. Each page's process passes itself, so the
 * compiler selects the overload and no instanceof checks are needed.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(LIBRARY)
interface UrlProcessor {
    void onProcess(@NonNull BirthdayPage page, @Nullable String url);

    void onProcess(@NonNull CheckResultPage page, @Nullable String url);

    void onProcess(@NonNull EmailPage page, @Nullable String url);

    void onProcess(@NonNull RestrictPage page, @Nullable String url);
}
