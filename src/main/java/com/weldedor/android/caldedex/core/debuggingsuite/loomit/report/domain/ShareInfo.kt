/*
 * Builds a Gson-serialisable snapshot of adapter integration, split into integrated and missing
 * lists. Both factories convert each NetworkStatus into an AdapterShareInfo. Successful adapters
 * keep their name and both versions, while missing adapters keep only their name.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus

import com.google.gson.annotations.SerializedName as c_2

/**
 * The private constructor leaves the companion factories as the only way to create an instance.
 */
internal class ShareInfo private constructor(
    @field:c_2("integratedAdapters") val integratedAdapters: List<AdapterShareInfo>?,
    @field:c_2("missingIntegration") val missingIntegration: List<AdapterShareInfo>?
) {
    class AdapterShareInfo private constructor(
        @field:c_2("partnerName") val partnerName: String?,
        @field:c_2("adapterVersion") val adapterVersion: String? = null,
        @field:c_2("sdkVersion") val sdkVersion: String? = null
    ) {

        companion object {
            fun from(adapter: NetworkStatus.Successful): AdapterShareInfo {
                return AdapterShareInfo(
                    partnerName = adapter.name,
                    adapterVersion = adapter.adapterVersion,
                    sdkVersion = adapter.sdkVersion
                )
            }

            fun from(adapter: NetworkStatus.MissingAdapter): AdapterShareInfo {
                return AdapterShareInfo(
                    partnerName = adapter.name
                )
            }
        }
    }

    companion object {
        fun from(info: NetworkInfo): ShareInfo {
            // Any non-Success info, such as Failed or SdkNotInitialized, yields null for both
            // lists rather than empty lists.
            val (successAdapters, missingAdapters) = when (info) {
                is NetworkInfo.Success -> {
                    info.successAdapters.map {
                        AdapterShareInfo.from(it)
                    } to info.missingAdapters.map {
                        AdapterShareInfo.from(it)
                    }
                }

                else -> null to null
            }

            return ShareInfo(successAdapters, missingAdapters)
        }

        /**
         * Unlike the NetworkInfo path, this always yields non-null lists, which may be empty, and
         * statuses of any other subtype are dropped. For example, [Successful A, MissingAdapter B]
         * gives integrated [A] and missing [B].
         */
        fun from(statuses: List<NetworkStatus>): ShareInfo {
            val successAdapters = statuses
                .filterIsInstance<NetworkStatus.Successful>()
                .map(AdapterShareInfo::from)
            val missingAdapters = statuses
                .filterIsInstance<NetworkStatus.MissingAdapter>()
                .map(AdapterShareInfo::from)

            return ShareInfo(successAdapters, missingAdapters)
        }
    }
}
