/*
 * Four policy values; each snapshot metadata change carries exactly one of them.
 */
package games.my.mrgs.authentication.google.play

enum class MRGSGpgResolutionPolicy {
    HIGHEST_PROGRESS,
    LAST_KNOWN_GOOD,
    LONGEST_PLAYTIME,
    MOST_RECENTLY_MODIFIED,
}
