/*
 * Resolves one adapter's status from its candidate class names in two passes: registry versions
 * first, then reflective BuildConfig reads. If neither pass yields a version, the adapter is
 * reported missing. Runs on the work context.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.caldedex.core.internal.AdapterVersionRegistry
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import kotlinx.coroutines.withContext

internal class ReflectionAdapterStatusMapperService(
    private val versionsByClassName: AdapterVersionRegistry,
    private val dispatchers: CoroutineContextProvider
) : AdapterStatusMapperService {

    private fun tryCheckStatusByClassname(
        adapterInformation: AdapterInformation,
        classname: String
    ): AdapterStatus.Successful? {
        var status: AdapterStatus.Successful? = null

        try {
            // Treats classname as a package and reads VERSION_NAME from its BuildConfig. Any
            // failure falls through to ADAPTER_VERSION, including a missing class or field or a
            // value that isn't a String.
            val sdkVersion = Class.forName("$classname.BuildConfig")
                .getField("VERSION_NAME")
                .get(null) as String

            status = AdapterStatus.Successful(
                adapterInformation.id,
                sdkVersion.substringBeforeLast("."),
                sdkVersion
            )
        } catch (_: Throwable) {
            try {
                val adapterVersion = Class.forName("$classname.BuildConfig")
                    .getField("ADAPTER_VERSION")
                    .get(null) as String

                status = AdapterStatus.Successful(
                    adapterInformation.id,
                    adapterVersion.substringBeforeLast("."),
                    adapterVersion
                )
            } catch (_: Throwable) {
            }
        }

        // Null when both fields failed, so mapStatus moves on to the next candidate.
        return status
    }

    override suspend fun mapStatus(adapterInformation: AdapterInformation): AdapterStatus =
        withContext(dispatchers.workContext.value) {
            val map = versionsByClassName.loadVersions()

            // This pass covers every candidate before any reflection, so a registry entry for a
            // later candidate beats a BuildConfig for an earlier one.
            for (classname in adapterInformation.classnames) {
                map[classname]?.let { versionName ->
                    return@withContext AdapterStatus.Successful(
                        adapterInformation.id,
                        versionName.substringBeforeLast("."),
                        versionName
                    )
                }
            }

            for (classname in adapterInformation.classnames) {
                val status = tryCheckStatusByClassname(adapterInformation, classname)

                if (status != null) {
                    return@withContext status
                }
            }

            AdapterStatus.MissingAdapter(adapterInformation.id)
        }
}
