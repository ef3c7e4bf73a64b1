package games.my.mrgs.age.gate

/**
 * How an age range request runs: whether the compliance info is asked for before it, and its
 * timeout in seconds (0 or less: none).
 */
public class MRGSAgeGateConfig {
    @Volatile
    public var requestAgeRangeBehavior: MRGSAgeGateRemoteConfigBehavior = MRGSAgeGateRemoteConfigBehavior.DEFAULT

    @Volatile
    public var requestAgeRangeTimeoutSeconds: Long = 0
}
