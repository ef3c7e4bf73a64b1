/*
 * A class with no members; one instance is held in InterstitialAdImpl.COMPANION.
 */
package com.braviria.internal;

public final class InterstitialAdCompanion {
}
