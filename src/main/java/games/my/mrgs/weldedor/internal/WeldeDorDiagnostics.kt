package games.my.mrgs.weldedor.internal

import games.my.mrgs.internal.integration.DiagnosticInfo

/**
 * The ad-revenue module's part of the integration check: whether an impression and a load were
 * tracked.
 */
internal class WeldeDorDiagnostics private constructor() : DiagnosticInfo() {
    @Volatile var impressionTracked = false
    @Volatile var loadTracked = false

    override fun getIntegrationResult(): String =
        "MRGSX3MAds{\n\tisEnabled: true\n\timpressionTracked: $impressionTracked\n\tloadTracked: $loadTracked\n}"
}
