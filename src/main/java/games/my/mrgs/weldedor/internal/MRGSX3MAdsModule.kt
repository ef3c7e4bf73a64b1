/*
 * Registers the ad tracking integration as an MRGS module that reports its name, version and
 * build, and sets up revenue tracking on init.
 */
package games.my.mrgs.weldedor.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.internal.MRGSModule
import games.my.mrgs.internal.MRGSModules
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class MRGSX3MAdsModule : MRGSModule {

    override fun getBuild(): String {
        return 11435.toString()
    }

    override fun getName(): String {
        return MRGSModules.WELDEDOR.moduleName
    }

    override fun getVersion(): String {
        return "6.35.1-alpha01"
    }

    override fun getVersionString(): String {
        // The build number is repeated here and in getBuild, so the two must be changed together.
        return "6.35.1-alpha01:${11435}"
    }

    override fun init(
        service: MRGService,
        params: MRGServiceParams,
        infoMap: Map<Class<out MRGSModuleParams>, MRGSModuleParams>,
        extraMap: Map<String, JSONObject>,
    ): Boolean {
        // Called for its side effect; the returned diagnostics object is not kept.
        MRGSIntegrationCheck.getDiagnosticInfo(WeldeDorDiagnostics::class.java)
        // The instance is not stored; its init block registers listeners that hold a reference to
        // it.
        WeldeDorTracker()
        // Always reports success.
        return true
    }
}
