package games.my.mrgs.age.gate

/**
 * Determines how to handle Age Gate request from Remote Config.
 */
public enum class MRGSAgeGateRemoteConfigBehavior {
    /**
     * Default option.
     */
    DEFAULT,

    /**
     * The only option besides DEFAULT; declaration order places its ordinal after DEFAULT.
     */
    BEFORE,
}
