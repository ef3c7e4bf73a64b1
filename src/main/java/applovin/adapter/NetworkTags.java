/*
 * Log categories for network-specific messages, each built once through Category.constructor_impl;
 * the interstitial adapter sends waterfall details to maxWarningTag.
 */
package applovin.adapter;

import com.drabenex.caldedex.core.utils.logging.Category;

public abstract class NetworkTags {
    public static final String applovinTag = Category.constructor_impl("NW-APPLOVIN");
    public static final String maxTag = Category.constructor_impl("NW-MAX");
    public static final String maxDebugTag = Category.constructor_impl("NW-MAX-DEBUG");
    public static final String maxPobTag = Category.constructor_impl("NW-MAX-POB");
    public static final String maxWarningTag = Category.constructor_impl("NW-MAX-W");
}
