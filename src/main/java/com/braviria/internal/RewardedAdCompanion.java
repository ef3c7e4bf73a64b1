/*
 * A class with no members; one instance is held in RewardedAdImpl.COMPANION.
 */
package com.braviria.internal;

public final class RewardedAdCompanion {
}
