package games.my.mrgs.age.gate

/**
 * Indicates the type status for users based on their age range signal.
 */
public enum class MRGSAgeRangeLegalStatus {
    /**
     * Declaration order sets the ordinals, so reordering entries changes them.
     */
    VERIFIED,

    /**
     * User is supervised.
     */
    SUPERVISED,

    SUPERVISED_APPROVAL_PENDING,

    SUPERVISED_APPROVAL_DENIED,

    UNKNOWN,

    EMPTY,
}
