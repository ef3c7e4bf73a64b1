/*
 * Immutable holder of two showcase display settings, read once from a JSON object through the
 * package-private factory from.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ShowcaseConfig {

    private static final String J_HIDE_HEADER = "hideHeader";
    private static final String J_IMAGE_URL = "imageUrl";

    private final boolean hideHeader;
    private final String imgUrl;

    @NonNull
    static ShowcaseConfig from(@NonNull JSONObject object) {
        return new ShowcaseConfig(object);
    }

    private ShowcaseConfig(@NonNull JSONObject json) {
        // Only the integer 1 hides the header; 0, 2 or a missing key all give false.
        hideHeader = json.optInt(J_HIDE_HEADER, 0) == 1;
        // org.json's optString returns an empty string, not null, when the key is missing, so
        // getImgUrl then returns "".
        imgUrl = json.optString(J_IMAGE_URL);
    }

    @Nullable
    public String getImgUrl() {
        return imgUrl;
    }

    public boolean shouldHideHeader() {
        return hideHeader;
    }

    @NonNull
    @Override
    public String toString() {
        return "ShowcaseConfig{" +
                "hideHeader=" + hideHeader +
                " imgUrl=" + imgUrl +
                '}';
    }
}
