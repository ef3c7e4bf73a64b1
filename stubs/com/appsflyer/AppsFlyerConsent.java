// Stand-in for the AppsFlyer client's consent (GDPR and the EU's Digital Markets Act): whether the
// user is subject to GDPR, and the consents given; null where none was given.
package com.appsflyer;

public class AppsFlyerConsent {
    private final Boolean isUserSubjectToGDPR;
    private final Boolean hasConsentForDataUsage;
    private final Boolean hasConsentForAdsPersonalization;
    private final Boolean hasConsentForAdStorage;

    public AppsFlyerConsent(Boolean isUserSubjectToGDPR, Boolean hasConsentForDataUsage,
                            Boolean hasConsentForAdsPersonalization, Boolean hasConsentForAdStorage) {
        this.isUserSubjectToGDPR = isUserSubjectToGDPR;
        this.hasConsentForDataUsage = hasConsentForDataUsage;
        this.hasConsentForAdsPersonalization = hasConsentForAdsPersonalization;
        this.hasConsentForAdStorage = hasConsentForAdStorage;
    }

    public AppsFlyerConsent(Boolean isUserSubjectToGDPR, Boolean hasConsentForDataUsage,
                            Boolean hasConsentForAdsPersonalization) {
        this(isUserSubjectToGDPR, hasConsentForDataUsage, hasConsentForAdsPersonalization, null);
    }

    public AppsFlyerConsent(Boolean isUserSubjectToGDPR) {
        this(isUserSubjectToGDPR, null, null, null);
    }

    public static AppsFlyerConsent forNonGDPRUser() {
        return new AppsFlyerConsent(false);
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        return new AppsFlyerConsent(true, hasConsentForDataUsage, hasConsentForAdsPersonalization);
    }

    public Boolean isUserSubjectToGDPR() {
        return isUserSubjectToGDPR;
    }

    public Boolean getHasConsentForDataUsage() {
        return hasConsentForDataUsage;
    }

    public Boolean getHasConsentForAdsPersonalization() {
        return hasConsentForAdsPersonalization;
    }

    public Boolean getHasConsentForAdStorage() {
        return hasConsentForAdStorage;
    }

    @Override
    public String toString() {
        return "AppsFlyerConsent{gdpr=" + isUserSubjectToGDPR + ", dataUsage=" + hasConsentForDataUsage
                + ", adsPersonalization=" + hasConsentForAdsPersonalization + ", adStorage=" + hasConsentForAdStorage + "}";
    }
}
