/*
 * Finds which third-party SDKs are on the classpath and reads their version strings through
 * reflection, keyed by a display name. A lazily created singleton holds a fixed list of entries
 * built in init. getExternalSdkVersions first asks the AppsFlyer instance for its version, then
 * walks the list in order, reading either a static field or a static method named in the entry.
 * Every reflection failure is swallowed, so a missing SDK or a non-String result simply adds no
 * key. The LinkedHashMap keeps that order: AppsFlyer first, then list order.
 */
package games.my.mrgs.internal.integration

import androidx.annotation.RestrictTo

import games.my.mrgs.internal.MRGSReflection

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class ExternalSDKVersionsInfo private constructor() {

    /**
     * The order of the adds below decides the order of keys in the result.
     */
    private val externalSdkList: MutableList<ExternalSdk> = ArrayList()

    init {
        externalSdkList.add(
            ExternalSdk(
                "AppCenter",
                "com.microsoft.appcenter.AppCenter",
                "getSdkVersion"
            )
        )
        // A null method name means the version is read from a static field instead.
        externalSdkList.add(
            ExternalSdk(
                "Applovin",
                "com.applovin.sdk.AppLovinSdk",
                null
            )
        )
        externalSdkList.add(
            ExternalSdk(
                "IronSource",
                "com.ironsource.mediationsdk.utils.IronSourceUtils",
                "getSDKVersion"
            )
        )
        externalSdkList.add(
            ExternalSdk(
                "MTracker",
                "com.my.tracker.MTracker".replace("MT", "MyT"),
                null
            )
        )
        // The class name contains "BuildConfig", so its version is read from VERSION_NAME rather
        // than VERSION.
        externalSdkList.add(
            ExternalSdk(
                "Firebase",
                "com.google.firebase.BuildConfig",
                null
            )
        )
        externalSdkList.add(
            ExternalSdk(
                "Facebook",
                "com.facebook.FacebookSdk",
                "getSdkVersion"
            )
        )
    }

    private data class ExternalSdk(
        val sdkName: String,
        val sdkClassName: String,
        val sdkMethodName: String?
    )

    private fun getSDKVersionFromField(sdkClassName: String): String? {
        /**
         * For example, "com.google.firebase.BuildConfig" is read from VERSION_NAME and
         * "com.applovin.sdk.AppLovinSdk" from VERSION.
         */
        val fieldName = if (sdkClassName.contains("BuildConfig")) "VERSION_NAME" else "VERSION"
        try {
            val value = MRGSReflection.getStaticField(sdkClassName, fieldName)
            // Non-String values, such as an integer field, yield null instead of being converted.
            if (value is String) {
                return value.toString()
            }
        } catch (ex: Exception) {
        }
        return null
    }

    /**
     * The second argument carries the entry's method name, which is passed through as the method
     * to invoke.
     */
    private fun getSDKVersionFromMethod(sdkClassName: String, version: String?): String? {
        try {
            val obj = MRGSReflection.invokeStaticMethodWithResult(sdkClassName, version)
            if (obj is String) {
                return obj.toString()
            }
        } catch (ex: Exception) {
        }
        return null
    }

    /**
     * AppsFlyer is handled apart from the list because its version comes from an instance method
     * called on the object returned by getInstance.
     */
    private fun setAppsflyerVersion(versionsMap: MutableMap<String, String>) {
        val appsflyerClass = "com.appsflyer.AppsFlyerLib"
        val getInstanceMethod = "getInstance"
        var appsflyerVersion: String? = null

        if (MRGSReflection.isClassExists(appsflyerClass)) {
            val obj = MRGSReflection.invokeStaticMethodWithResult(appsflyerClass, getInstanceMethod)
            if (obj != null) {
                try {
                    val getVersionMethod = "getSdkVersion"
                    val versionObj = MRGSReflection.invokeDynamicMethod(obj, getVersionMethod)

                    if (versionObj is String) {
                        // Версия идёт вторым словом в строке
                        val splitted = versionObj.toString().split(" ")
                        // For a result such as "x 1.2.3 y", splitting on spaces gives "1.2.3"; a
                        // result with no space adds no entry.
                        if (splitted.size >= 2) {
                            appsflyerVersion = splitted[1]
                            if (appsflyerVersion != null) {
                                versionsMap["AppsFlyer"] = appsflyerVersion
                            }
                        }
                    }
                } catch (ex: Exception) {
                }
            }
        }
    }

    fun getExternalSdkVersions(): Map<String, String> {
        val versionsMap: MutableMap<String, String> = LinkedHashMap()
        // Called first so the AppsFlyer entry, when found, leads the map.
        setAppsflyerVersion(versionsMap)

        for (externalSdk in externalSdkList) {
            // Absent classes are skipped before any reflective read is attempted.
            if (!MRGSReflection.isClassExists(externalSdk.sdkClassName)) {
                continue
            }

            // Некоторые SDK имеют версию в переменной класса, другие дергают из статического метода.
            val sdkKey = externalSdk.sdkName
            val sdkValue = if (externalSdk.sdkMethodName == null) {
                getSDKVersionFromField(externalSdk.sdkClassName)
            } else {
                getSDKVersionFromMethod(externalSdk.sdkClassName, externalSdk.sdkMethodName)
            }

            // Unresolved versions leave no key, so callers see only SDKs whose versions were read.
            if (sdkValue != null) {
                versionsMap[sdkKey] = sdkValue
            }
        }

        // A new map is built on every call, so the versions are resolved again each time and
        // nothing is cached.
        return versionsMap
    }

    companion object {
        @Volatile
        private var instance: ExternalSDKVersionsInfo? = null

        @JvmStatic
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        fun getInstance(): ExternalSDKVersionsInfo? {
            // Double-checked locking on the class object, together with the @Volatile field, makes
            // concurrent first callers share a single instance.
            if (instance == null) {
                synchronized(ExternalSDKVersionsInfo::class.java) {
                    if (instance == null) {
                        instance = ExternalSDKVersionsInfo()
                    }
                }
            }
            return instance
        }

        private const val TAG = "ExternalSDKVersionsInfo"
        private const val APPSFLYER_SDK_NAME = "com.appsflyer.AppsFlyerLib"
        private const val IRONSOURCE_SDK_NAME = "com.ironsource.mediationsdk.utils.IronSourceUtils"
        private const val APPLOVIN_SDK_NAME = "com.applovin.sdk.AppLovinSdk"
        private const val FIREBASE_SDK_NAME = "com.google.firebase.BuildConfig"
        private const val MY_TRACKER_SDK_NAME = "com.my.tracker.MTracker"
        private const val FACEBOOK_SDK_NAME = "com.facebook.FacebookSdk"
        private const val APPCENTER_SDK_NAME = "com.microsoft.appcenter.AppCenter"
    }
}
