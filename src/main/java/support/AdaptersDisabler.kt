package support

import com.unity3d.mediation.LevelPlay

/** Turns off LevelPlay's adapters of the networks named (as "adapter_melvelix_<network>_disabled" named them). */
internal object AdaptersDisabler {
    fun disable(networks: Set<String>) {
        networks.forEach { LevelPlay.setMetaData("${it}_disabled", "true") }
    }
}
