/*
 * Opens a URL in a Custom Tab and launches it for a result, so the calling activity receives the
 * outcome under the given request code. The browser package is either pinned on the intent or left
 * open when the system-choice marker is given. Launch failures caused by no matching activity are
 * logged and reported as false instead of being thrown.
 */
package games.my.mrgs.authentication.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;

import com.safedk.android.utils.Logger;

import games.my.mrgs.MRGSLog;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CustomTab {

    @NonNull
    private final Uri uri;
    private final String browserPackage;

    /**
     * The URL is parsed once here and reused on every launch.
     */
    public CustomTab(@NonNull String url, @NonNull String browserPackage) {
        this.uri = Uri.parse(url);
        this.browserPackage = browserPackage;
    }

    public boolean openCustomTabForResult(@NonNull Activity context, int requestCode) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.intent.setData(uri);
        // The marker value leaves the intent without a package, so Android picks the handler. Any
        // other value pins the intent to that browser, and the launch fails if that browser is
        // missing.
        if (!browserPackage.equals("games.my.mrgs.BROWSER_SYSTEM_CHOICE")) {
            customTabsIntent.intent.setPackage(browserPackage);
        }

        try {
            safedkStartActivityForResult(context, customTabsIntent.intent, requestCode,
                customTabsIntent.startAnimationBundle);
        } catch (ActivityNotFoundException e) {
            MRGSLog.error("MRGSAuthentication#openCustomTabForResult failed: " + e.getMessage(), e);
            return false;
        }
        return true;
    }

    // Logs the call for SafeDK and skips it when there is no intent.
    public static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode,
            Bundle options) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/core/app/ActivityCompat;->startActivityForResult(Landroid/app/Activity;Landroid/content/Intent;ILandroid/os/Bundle;)V");
        if (intent == null) {
            return;
        }
        // The options bundle carries the Custom Tab's start animation.
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }

}
