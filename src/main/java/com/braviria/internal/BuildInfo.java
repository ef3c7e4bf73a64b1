package com.braviria.internal;

/**
 * Global mutable build settings: logging and debug start off, and versionName starts null.
 */
public final class BuildInfo {
    public static boolean debugEnabled = false;
    public static final BuildInfo INSTANCE = new BuildInfo();
    public static boolean loggingEnabled = false;
    public static String versionName;
    public static String versionPrefix = "1---";
    /** The consent that the mediation network hands the SDK's adapter, which the templates read; null until set. */
    public Boolean tcfGdprApplies;
    public Boolean ageRestrictedUser;
    public String usPrivacyConsentString;
    public String consentString;
}
