package games.my.mrgs.analytics.internal;

import androidx.annotation.RestrictTo;

/**
 * How the TCF consent reached AppsFlyer: from the consent platform's TCF strings, or as the consent
 * that the app set.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
enum TCFType {
    AUTOMATIC, MANUAL
}
