package games.my.mrgs;

/**
 * The store (and its services) that the app is built for.
 */
public enum MRGSPlatform {
    ANDROID, AMAZON, HUAWEI, SAMSUNG, FACEBOOK_CLOUD, ONESTORE
}
