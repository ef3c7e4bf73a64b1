/*
 * Returns the AppsFlyer UID for a context only when MRGSReflection finds the AppsFlyerLib class by
 * name; otherwise it returns null without calling AppsFlyerLib at all.
 */
package games.my.mrgs.internal.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.internal.MRGSReflection;

public class  AppsFlyerUtils {

    @SuppressWarnings("SpellCheckingInspection")
    private static final String APPSFLYER_CLASS_NAME = "com.appsflyer.AppsFlyerLib";

    @Nullable
    public static String getAppsFlyerId(Context context) {
        boolean isClassExists = MRGSReflection.isClassExists(APPSFLYER_CLASS_NAME);
        return isClassExists ? AppsFlyerLib.getInstance().getAppsFlyerUID(context) : null;
    }

}
