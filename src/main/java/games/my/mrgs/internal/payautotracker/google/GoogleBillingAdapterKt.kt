@file:JvmName("GoogleBillingAdapterKt")

package games.my.mrgs.internal.payautotracker.google

/**
 * This is file-private, so it does not clash with the TAG in GoogleApi.kt.
 */
private const val TAG = "MRGSPurchaseTracker[GoogleBilling]"
