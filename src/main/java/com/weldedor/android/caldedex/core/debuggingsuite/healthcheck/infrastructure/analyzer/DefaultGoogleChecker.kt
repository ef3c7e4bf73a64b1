/*
 * Detects optional integrations at runtime by looking up classes by name with Class.forName; a
 * missing class means the dependency is absent. hasCMPDependency returns true if either of two UMP
 * provider classes is found, and it tries the standalone one first.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

internal class DefaultGoogleChecker : GoogleChecker {
    override fun hasCMPDependency(): Boolean {
        try {
            // Looking the class up fails when the standalone UMP tool is not on the classpath
            Class.forName("com.weldedor.caldedex.tools.ump.CaldeDexGoogleUMPStandaloneCMPProvider")
        } catch (e: ClassNotFoundException) {
            try {
                Class.forName("com.drabenex.caldedex.mediation.google_ads.CaldeDexGoogleUMPCMPProvider")
                return true
            } catch (e: ClassNotFoundException) {
                return false
            }
        }
        return true
    }

    /**
     * Class.forName also initializes the class when it is found.
     */
    override fun hasGoogleAdsDependency(): Boolean {
        try {
            Class.forName("com.drabenex.caldedex.mediation.google_ads.CaldeDexGoogleAdsMediationNetwork")
            return true
        } catch (e: ClassNotFoundException) {
            return false
        }
    }
}
