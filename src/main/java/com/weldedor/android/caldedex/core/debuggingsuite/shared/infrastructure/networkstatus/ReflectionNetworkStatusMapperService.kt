/*
 * Maps each partner to one network status, in request order. The version comes from the registry,
 * keyed by the partner's class name, when present. Otherwise it is read reflectively, and a failed
 * read marks the partner's adapter missing. Runs on the work context.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.caldedex.core.internal.AdapterVersionRegistry
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import com.weldedor.android.caldedex.core.internal.Partner
import kotlinx.coroutines.withContext

internal class ReflectionNetworkStatusMapperService(
    private val versionsByClassName: AdapterVersionRegistry,
    private val dispatchers: CoroutineContextProvider
) : NetworkStatusMapperService {

    override suspend fun toNetworksStatus(requests: List<Partner>): List<NetworkStatus> =
        withContext(dispatchers.workContext.value) {
            requests.toNetworkStatus(
                versionsByClassName.loadVersions()
            )
        }

    private fun List<Partner>.toNetworkStatus(versions: Map<String, String>) =
        map { request ->
            val sdkVersion = versions[request.className]
            if (sdkVersion == null) {
                try {
                    // BuildConfig is looked up in the class's own package, so "com.x.ads.Adapter"
                    // resolves to "com.x.ads.BuildConfig", whose VERSION_NAME must be a String.
                    val sdkVersion = Class.forName("${request.className.substringBeforeLast(".")}.BuildConfig")
                        .getField("VERSION_NAME")
                        .get(null) as String

                    NetworkStatus.Successful(
                        request.id,
                        request.name,
                        sdkVersion.substringBeforeLast("."),
                        sdkVersion
                    )
                } catch (_: Throwable) {
                    // Any Throwable ends here, whether from a missing class, a missing field or a
                    // non-String value.
                    NetworkStatus.MissingAdapter(request.id, request.name)
                }
            } else {
                // Same shape as the reflective result: the second value drops the version's last
                // dot-segment, so "7.1.0" gives "7.1".
                NetworkStatus.Successful(
                    request.id,
                    request.name,
                    sdkVersion.substringBeforeLast("."),
                    sdkVersion
                )
            }
        }
}
