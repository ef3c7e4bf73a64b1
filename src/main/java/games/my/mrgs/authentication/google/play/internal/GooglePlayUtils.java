/*
 * Stateless helpers used to set up and serve Google Play Games sign-in. Settings come from a typed
 * params object if one was registered, or else from a JSON section. The current Player is fetched
 * asynchronously and reported through a consumer, with one forced-refresh retry when the first
 * answer is empty. The Player can be converted into an MRGSUser, and a Drawable can be rendered
 * into a Bitmap.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.google.play.MRGSGooglePlayGamesParams;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GooglePlayUtils {

    private static final String J_ENABLE = "enable";

    private static final String J_GOOGLE_GAMES = "GoogleGames";

    private static final String J_GOOGLE_GAMES_CLIENT_ID = "clientId";

    private GooglePlayUtils() {
    }

    @Nullable
    static MRGSGooglePlayGamesParams findGoogleParams(
        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
        @NonNull Map<String, JSONObject> jsonParams
    ) {
        // A registered typed params object takes priority over JSON. If that key is present but
        // maps to null, the method returns null and does not fall back to JSON.
        if (moduleParams.containsKey(MRGSGooglePlayGamesParams.class)) {
            return (MRGSGooglePlayGamesParams) moduleParams.get(MRGSGooglePlayGamesParams.class);
        }
        // When the map has no GoogleGames entry, get yields null and parseGoogleGames returns
        // null.
        return parseGoogleGames(jsonParams.get(J_GOOGLE_GAMES));
    }

    /**
     * With retry false, this first asks for the player without forcing a reload. If that succeeds
     * with null, it calls itself with retry true to force a refresh. The retry path never
     * recurses, so there are at most two requests. A failure on either path goes straight to the
     * consumer with a null player.
     */
    public static void getCurrentPlayer(@NonNull PlayersClient client, boolean retry, @NonNull BiConsumer<Player, Exception> consumer) {
        if (retry) {
            client.getCurrentPlayer(true)
                .addOnSuccessListener(data -> {
                    // The forced request wraps the player in annotated data, so both the wrapper
                    // and its content are checked before the error is reported.
                    if (data != null && data.get() != null) {
                        consumer.accept(data.get(), null);
                    } else {
                        consumer.accept(null, new Exception("Google Play Games: Player data is null even after force refresh"));
                    }
                })
                .addOnFailureListener(e -> consumer.accept(null,e));
        } else {
            client.getCurrentPlayer()
                .addOnSuccessListener(player -> {
                    if (player != null) {
                        consumer.accept(player, null);
                    } else {
                        getCurrentPlayer(client, true, consumer);
                    }
                })
                .addOnFailureListener(e -> consumer.accept(null, e));
        }
    }

    @Nullable
    @VisibleForTesting
    static MRGSGooglePlayGamesParams parseGoogleGames(@Nullable JSONObject object) {
        // Params are built only when enable is true. A missing section, or an enable flag that is
        // absent or not true, yields null. A missing clientId becomes an empty string through
        // optString.
        if (object != null && object.optBoolean(J_ENABLE, false)) {
            return MRGSGooglePlayGamesParams.init(object.optString(J_GOOGLE_GAMES_CLIENT_ID));
        }
        return null;
    }

    @NonNull
    public static Bitmap toBitmap(@NonNull Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                // return bitmap if our drawable is based on already available one
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // A drawable can report -1 for its intrinsic size, for example a plain colour. It still
        // gets a 1x1 bitmap so the canvas has pixels to draw into.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Single color bitmap if our drawable appears to be a solid color
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            // Desired size by our drawable
            bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        // Render our drawable to prepared bitmap
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the caller's drawable as a side effect, and the drawable
        // keeps the bitmap's size afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @NonNull
    public static MRGSUser toMRGSUser(@NonNull Player player) {
        // Missing image URIs become empty strings. The high-resolution URL is preferred over the
        // icon URL, so a player with neither image gets an empty avatar URL.
        String iconUrl = player.getIconImageUri() != null ? player.getIconImageUri().toString() : "";
        String hiResUrl = player.getHiResImageUri() != null ? player.getHiResImageUri().toString() : "";
        String avatarUrl = MRGSStringUtils.isNotEmpty(hiResUrl) ? hiResUrl : iconUrl;
        return AuthUser.builder(player.getPlayerId(), "google_play_games")
            .withFullName(player.getDisplayName())
            .withAvatarUrl(avatarUrl)
            .build();
    }
}
