package games.my.mrgs.gdpr;

/**
 * Why the agreement should be shown: never accepted, a newer version, or a new publisher.
 */
public enum MRGSGDPRShowReason {
    NONE,
    INITIAL,
    VERSION_UPDATE,
    PUBLISHER_UPDATE
}
