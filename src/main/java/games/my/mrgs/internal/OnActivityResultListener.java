package games.my.mrgs.internal;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.RestrictTo;

/**
 * Hears the activity results that the game hands to the SDK.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface OnActivityResultListener {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
