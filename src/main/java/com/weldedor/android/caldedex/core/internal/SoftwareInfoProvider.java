/*
 * Collects software facts about the device into a string map whose keys are lowercased names,
 * adding more keys as the requested level rises. initialize stores the application and captures
 * the WebView default user agent. close drops the application reference, after which the country
 * and language lookups yield empty strings. The installer package is resolved lazily and then
 * cached, so the first read decides its value for the object's lifetime, and a read made before
 * initialize caches "unknown".
 */
package com.weldedor.android.caldedex.core.internal;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.webkit.WebSettings;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SoftwareInfoProvider implements DeviceInfoSource {
    @Nullable
    public Application application;
    @Nullable
    public String userAgent;
    @NotNull
    public final InfoLevel defaultLevel;
    @NotNull
    public final Lazy<String> installer;

    /**
     * The argument is passed through to the other constructor only to reach it.
     */
    public SoftwareInfoProvider() {
        this(0);
    }

    /**
     * API 30 and above use getInstallSourceInfo, and older releases use getInstallerPackageName.
     * No application, a null or empty name, or any exception all give "unknown", so the result is
     * never null.
     */
    public static final String resolveInstaller(SoftwareInfoProvider provider) {
        try {
            Context app = provider.application;
            String installer;
            if (app == null) {
                installer = null;
            } else if (Build.VERSION.SDK_INT >= 30) {
                installer = app.getPackageManager().getInstallSourceInfo(app.getPackageName()).getInstallingPackageName();
            } else {
                installer = app.getPackageManager().getInstallerPackageName(app.getPackageName());
            }
            if (installer != null && installer.length() != 0) {
                return installer;
            }
        } catch (Exception ignored) {
        }
        return "unknown";
    }

    /**
     * Only the application is cleared, while userAgent and an already resolved installer keep
     * their values.
     */
    @Override
    public final void close() {
        application = null;
    }

    // The argument is not used; the default level is always LOW.
    public SoftwareInfoProvider(int ignored) {
        InfoLevel level = InfoLevel.LOW;
        defaultLevel = level;
        // The lookup is lazy, so it does not run in the constructor, where the application is
        // still null, and waits until collect first reads it.
        installer = LazyKt.lazy(() -> resolveInstaller(this));
    }

    @Override
    public final void initialize(@NotNull Application application) {
        this.application = application;
        // The value starts as an empty string, so if getDefaultUserAgent throws, userAgent ends up
        // empty rather than null.
        String ua = "";
        try {
            ua = WebSettings.getDefaultUserAgent(application);
        } catch (Exception ignored) {
        }
        userAgent = ua;
    }

    @Override
    @NotNull
    public final Map<String, String> collect(@NotNull InfoLevel level) {
        // UNSET is replaced by the default level before any level comparison.
        if (level == InfoLevel.UNSET) {
            level = defaultLevel;
        }
        DeviceInfoKey connectionType = DeviceInfoKey.CONNECTION_TYPE;
        // Lowercasing keys with Locale.US keeps them identical on every device locale, for example
        // avoiding the Turkish dotless i.
        Locale locale = Locale.US;
        String osVersionKey = LocalizedKeys.lowercase(locale, "SOFTWARE_OS_VERSION", locale);
        String release = Build.VERSION.RELEASE;
        Pair osVersion = TuplesKt.to(osVersionKey, release.toString());
        String releaseKey = "SOFTWARE_OS_VERSION_RELEASE".toLowerCase(locale);
        Pair osRelease = TuplesKt.to(releaseKey, release.toString());
        String userAgentKey = "SOFTWARE_USER_AGENT".toLowerCase(locale);
        String currentUserAgent = this.userAgent;
        String language = "";
        // A null user agent, as before initialize, is stored as an empty string.
        Pair userAgentPair = TuplesKt.to(userAgentKey, currentUserAgent == null ? "" : currentUserAgent);
        String countryKey = "SOFTWARE_COUNTRY".toLowerCase(locale);
        Context context = this.application;
        Configuration languageConfiguration = null;
        Resources resources;
        Configuration countryConfiguration;
        // Country comes from the first locale of the application's configuration, and a missing
        // application, resources, configuration, locale or country code gives an empty string.
        if (context != null && (resources = context.getResources()) != null) {
            countryConfiguration = resources.getConfiguration();
        } else {
            countryConfiguration = null;
        }
        LocaleList locales;
        Locale countryLocale;
        String country;
        if (countryConfiguration == null || (locales = countryConfiguration.getLocales()) == null
                || (countryLocale = locales.get(0)) == null || (country = countryLocale.getCountry()) == null) {
            country = "";
        }
        Pair countryPair = TuplesKt.to(countryKey, country);
        String languageKey = "SOFTWARE_LANGUAGE".toLowerCase(locale);
        Context languageContext = this.application;
        if (languageContext != null) {
            Resources languageResources = languageContext.getResources();
            if (languageResources != null) {
                languageConfiguration = languageResources.getConfiguration();
            }
        }
        // Language follows the same first-locale chain as country, and any missing step leaves it
        // empty.
        if (languageConfiguration != null) {
            LocaleList languageLocales = languageConfiguration.getLocales();
            if (languageLocales != null) {
                Locale languageLocale = languageLocales.get(0);
                if (languageLocale != null) {
                    String localeLanguage = languageLocale.getLanguage();
                    if (localeLanguage != null) {
                        language = localeLanguage;
                    }
                }
            }
        }
        // The five base keys for OS version, release, user agent, country and language are present
        // at every level.
        Map info = MapsKt.mutableMapOf(osVersion, osRelease, userAgentPair, countryPair, TuplesKt.to(languageKey, language));
        String installerPackage = installer.getValue();
        // The installer key is added whenever the lazy value is non-null, and resolveInstaller
        // always returns non-null.
        if (installerPackage != null) {
            String installerKey = "INSTALLER_PACKAGE".toLowerCase(locale);
            info.put(installerKey, installerPackage);
        }
        Map extended = new LinkedHashMap<>();
        // Ordinal 2 and above adds the security patch and incremental build, so ordinal 2 yields
        // the base keys, the installer and these two keys.
        if (level.ordinal() >= 2) {
            extended.put(LocalizedKeys.lowercase(locale, "SOFTWARE_OS_VERSION_SECURITY_PATCH", locale),
                    Build.VERSION.SECURITY_PATCH.toString());
            String incrementalKey = "SOFTWARE_OS_VERSION_INCREMENTAL".toLowerCase(locale);
            extended.put(incrementalKey, Build.VERSION.INCREMENTAL.toString());
        }
        Map withExtended = MapsKt.plus(info, MapsKt.toMap(extended));
        Map full = new LinkedHashMap<>();
        // Ordinal 3 and above also adds the codename and preview SDK number on top of the
        // ordinal-2 keys.
        if (level.ordinal() >= 3) {
            full.put(LocalizedKeys.lowercase(locale, "SOFTWARE_OS_VERSION_CODENAME", locale), Build.VERSION.CODENAME.toString());
            String previewKey = "SOFTWARE_OS_VERSION_PREVIEW_SDK_INT".toLowerCase(locale);
            full.put(previewKey, String.valueOf(Build.VERSION.PREVIEW_SDK_INT));
        }
        // Each plus returns a new map, and because the three groups use distinct keys no entry is
        // overwritten.
        return MapsKt.plus(withExtended, MapsKt.toMap(full));
    }
}
