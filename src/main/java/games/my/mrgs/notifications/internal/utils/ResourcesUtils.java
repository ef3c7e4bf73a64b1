/*
 * Resolves resource names to ids and back for the app's own package, as given by the context,
 * through Resources.getIdentifier and getResourceEntryName. Each lookup by name returns ID_NULL
 * (0) when nothing matches, which is what getIdentifier yields for an unknown name. Callers
 * therefore test against ID_NULL rather than catching errors.
 */
package games.my.mrgs.notifications.internal.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.AnyRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;

/**
 * Some resources operations methods
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ResourcesUtils {

    // res-id entry types
    private static final String TYPE_LAYOUT = "layout";
    private static final String TYPE_MIPMAP = "mipmap";
    private static final String TYPE_DRAWABLE = "drawable";
    private static final String TYPE_VIEW_ID = "id";
    private static final String TYPE_STRING = "string";

    /**
     * Zero is never a valid resource id, which lets it mean not found.
     */
    @AnyRes
    public static final int ID_NULL = 0x00000000;

    private ResourcesUtils() {
        // Stub utils hide constructor
    }

    @DrawableRes
    public static int getDrawableId(@NonNull Context context, @NonNull String drawableName) {
        return context.getResources().getIdentifier(drawableName, TYPE_DRAWABLE, context.getPackageName());
    }

    /**
     * Trying to find R.drawable.* resource. If {@param drawableName} not found then trying
     * to find R.mipmap.* resource.
     *
     * @param context      context
     * @param drawableName resource name for looking
     * @return drawable resId or mipmap resId or {@link #ID_NULL}
     */
    public static int getDrawableOrMipmapId(@NonNull Context context, @NonNull String drawableName) {
        Resources resources = context.getResources();
        // Drawables win over mipmaps. For a name like "ic_push" that exists only under mipmap, the
        // drawable lookup gives 0 and the second lookup supplies the id. If neither exists, the
        // result is still 0.
        int result = resources.getIdentifier(drawableName, TYPE_DRAWABLE, context.getPackageName());
        return result != ID_NULL ? result : resources.getIdentifier(drawableName, TYPE_MIPMAP, context.getPackageName());
    }

    @LayoutRes
    public static int getLayoutId(@NonNull Context context, @NonNull String layoutName) {
        return context.getResources().getIdentifier(layoutName, TYPE_LAYOUT, context.getPackageName());
    }

    /**
     * Parameter name aside, this looks only in the mipmap type.
     */
    public static int getMipmapId(@NonNull Context context, @NonNull String drawableName) {
        return context.getResources().getIdentifier(drawableName, TYPE_MIPMAP, context.getPackageName());
    }

    @Nullable
    public static String getResourceEntryName(@NonNull Context context, @AnyRes int resId) {
        Resources resources = context.getResources();
        // Looking up an id that does not exist, such as ID_NULL, throws NotFoundException, which
        // is turned into a null return.
        try {
            return resources.getResourceEntryName(resId);
        } catch (Resources.NotFoundException ignored) {
            return null;
        }
    }

    @StringRes
    public static int getStringId(@NonNull Context context, @NonNull String name) {
        return context.getResources().getIdentifier(name, TYPE_STRING, context.getPackageName());
    }

    @IdRes
    public static int getViewId(@NonNull Context context, @NonNull String viewIdName) {
        // Finds ids declared as view ids (R.id.*), not layouts or drawables.
        return context.getResources().getIdentifier(viewIdName, TYPE_VIEW_ID, context.getPackageName());
    }
}
