/*
 * Builds two snapshots of the user's consent choices and turns an incoming snapshot into sets of
 * changes. The userStatus getter combines the consent token's enabled and disabled purpose and
 * vendor ids with repository lists. currentUserStatus instead maps each required purpose and
 * vendor to one enabled flag computed from stored consent and legitimate-interest statuses.
 * applyUserStatus goes the other way, sorting a given CurrentUserStatus into enabled and disabled
 * sets per legal basis. When the regulation is NONE, both snapshots report repository lists as
 * enabled and applyUserStatus refuses to act.
 */
package io.didomi.sdk

import android.content.SharedPreferences

import io.didomi.sdk.consent.model.ConsentStatus
import io.didomi.sdk.consent.model.ConsentToken
import io.didomi.sdk.models.CurrentUserStatus
import io.didomi.sdk.models.InternalPurpose
import io.didomi.sdk.models.InternalVendor
import io.didomi.sdk.models.UserStatus

internal class UserStatusManager(
    val configurationRepository: ConfigurationRepository,
    private val additionalConsentRepository: AdditionalConsentRepository,
    private val dcsRepository: DcsRepository,
    private val gppRepository: GppRepository,
    private val iabStorageRepository: HashUtils,
    private val purposeStatusRepository: PurposeStatusRepository,
    private val tokenRepository: TokenRepository,
    private val userRepository: UserRepository,
    private val vendorRepository: VendorRepository,
    private val sharedPreferences: SharedPreferences
) {
    /**
     * Read from the configuration on first use and then kept for the life of this instance, so a
     * later configuration change is not seen here.
     */
    private val regulation: Regulation by lazy { configurationRepository.getRegulation() }
    private val regulationNone by lazy { regulation == Regulation.NONE }
    /**
     * Fetched again on every access, so one getter call may read the token from the repository
     * several times.
     */
    private val consentToken: ConsentToken
        get() = tokenRepository.getConsentToken()
    private val additionalConsentString: String?
        get() = additionalConsentRepository.getAdditionalConsentString()
    /**
     * Read from shared preferences on each access; when this is null, the snapshots use an empty
     * string instead.
     */
    val iabConsentString: String?
        get() = iabStorageRepository.getIabConsentString(sharedPreferences)
    private val isRegulationNone: Boolean
        get() = regulationNone

    val userStatus: UserStatus
        get() {
            // These default-enabled ids are added to the enabled side of both the consent and the
            // legitimate-interest vendor sets built just below.
            val consentVendors = vendorRepository.getEnabledByDefaultVendorIds()
            // Passed to buildMergedIds as its third argument, where these ids are added to the
            // merged enabled set.
            val legitImateInterestVendors = vendorRepository.getGlobalEnabledVendorIds()
            val consentedVendors = consentVendors.buildConsentIds()
            val legitImateInterestedVendors = consentVendors.buildLegitimateInterestIds()
            // Under regulation NONE only an enabled list from the repository is given, leaving the
            // disabled side to the Ids default; otherwise both sides come straight from the token.
            val enabledLegitimateInterestPurposesUnion = if (isRegulationNone) UserStatus.Ids(
                enabled = vendorRepository.getConsentPurposeIds()
            ) else UserStatus.Ids(
                ConsentTokenHelper.getDisabledPurposeIds(consentToken),
                ConsentTokenHelper.getEnabledPurposeIds(consentToken)
            )
            // Arguments in order: the combined purpose set from buildIds, token consent purposes,
            // token legitimate-interest purposes, then always-enabled purpose ids.
            val purposes = UserStatus.Purposes(
                buildIds(),
                enabledLegitimateInterestPurposesUnion,
                if (isRegulationNone) UserStatus.Ids(enabled = vendorRepository.getLegitimateInterestPurposeIds()) else UserStatus.Ids(
                    ConsentTokenHelper.getDisabledLegitimatePurposeIds(consentToken),
                    ConsentTokenHelper.getEnabledLegitimatePurposeIds(consentToken)
                ),
                purposeStatusRepository.getAlwaysEnabledPurposeIds()
            )

            val enabledLegitimateInterestVendorsUnion = if (isRegulationNone) UserStatus.Ids(
                enabled = vendorRepository.getConsentVendorIds()
            ) else UserStatus.Ids(
                ConsentTokenHelper.getDisabledVendorIds(consentToken),
                ConsentTokenHelper.getEnabledVendorIds(consentToken)
            )

            // Arguments in order: vendors merged across both bases, the computed consent and
            // legitimate-interest sets, then the raw token consent and legitimate-interest sets.
            val vendors = UserStatus.Vendors(
                consentedVendors.buildMergedIds(legitImateInterestedVendors, legitImateInterestVendors),
                if (isRegulationNone) UserStatus.Ids(enabled = vendorRepository.getConsentVendorIds()) else consentedVendors,
                if (isRegulationNone) UserStatus.Ids(enabled = vendorRepository.getLegitimateInterestVendorIds()) else legitImateInterestedVendors,
                enabledLegitimateInterestVendorsUnion,
                if (isRegulationNone) UserStatus.Ids(
                    enabled = vendorRepository.getLegitimateInterestVendorIds()
                ) else UserStatus.Ids(
                    ConsentTokenHelper.getDisabledLegitimateVendorIds(consentToken),
                    ConsentTokenHelper.getEnabledLegitimateVendorIds(consentToken)
                )
            )
            // Missing created or updated dates become empty strings, as do missing IAB, additional
            // consent and DCS strings; the regulation is passed as its value.
            return UserStatus(
                purposes, vendors, userRepository.getUserId(), ConsentTokenHelper.getCreatedDate(consentToken) ?: "",
                ConsentTokenHelper.getUpdatedDate(consentToken) ?: "", iabConsentString.orEmpty(), additionalConsentString.orEmpty(),
                dcsRepository.getDcsString().orEmpty(), regulation.value
            )
        }

    val currentUserStatus: CurrentUserStatus
        get() {
            // A purpose counts as enabled when the regulation is NONE, or when each basis it uses
            // passes. Consent must be explicitly ENABLE, while legitimate interest only has to be
            // not DISABLE, so an unset legitimate-interest status still counts. Example: a purpose
            // using both bases, with consent ENABLE and no legitimate-interest status, is enabled;
            // with consent unset it is disabled. A purpose using neither basis is always enabled.
            return CurrentUserStatus(
                userRepository.getUserId(),
                ConsentTokenHelper.getCreatedDate(consentToken) ?: "",
                ConsentTokenHelper.getUpdatedDate(consentToken) ?: "",
                iabConsentString.orEmpty(),
                additionalConsentString.orEmpty(),
                dcsRepository.getDcsString().orEmpty(),
                gppRepository.getGppString().orEmpty(),
                regulation,
                vendorRepository.getRequiredPurposes().associate { purpose ->
                    purpose.id to CurrentUserStatus.PurposeStatus(
                        purpose.id,
                        regulation == Regulation.NONE || ((!purpose.isConsent || purposeStatusRepository.getPurposeConsentStatus(purpose.id) == ConsentStatus.ENABLE) && (!purpose.isLegitimateInterest || purposeStatusRepository.getPurposeLegitimateInterestStatus(
                            purpose.id
                        ) != ConsentStatus.DISABLE))
                    )
                },
                vendorRepository.getRequiredVendors().associate { vendor ->
                    // Vendors without a Didomi id are keyed by their own id
                    val didomiId = vendor.didomiId ?: vendor.id
                    // Vendors follow the same rule as purposes. If two vendors resolve to the same
                    // key, associate keeps only the later one.
                    didomiId to CurrentUserStatus.VendorStatus(
                        didomiId,
                        regulation == Regulation.NONE || ((!vendor.usesConsent() || purposeStatusRepository.getVendorConsentStatus(vendor.id) == ConsentStatus.ENABLE) && (!vendor.usesLegitimateInterest() || purposeStatusRepository.getVendorLegitimateInterestStatus(
                            vendor.id
                        ) != ConsentStatus.DISABLE))
                    )
                }
            )
        }

    /**
     * Returns null without building anything when the status is invalid or the regulation is NONE.
     * Otherwise it returns the sorted sets and stores nothing itself.
     */
    fun applyUserStatus(currentUserStatus: CurrentUserStatus): UserStatusChanges? {
        if (!currentUserStatus.isValid) {
            Log.e("currentUserStatus is not valid, user status not set")
            return null
        }

        if (isRegulationNone) {
            Log.e("Regulation is NONE, user status not set")
            return null
        }

        val enabledPurposes = mutableSetOf<InternalPurpose>()
        val disabledPurposes = mutableSetOf<InternalPurpose>()
        val enabledLpiPurposes = mutableSetOf<InternalPurpose>()
        val disabledLpiPurposes = mutableSetOf<InternalPurpose>()

        // Only purposes that the repository resolves from the given ids are sorted. A purpose
        // using both bases lands in one consent set and one legitimate-interest set.
        vendorRepository.getPurposes(currentUserStatus.purposes.keys).forEach { purpose ->
            val purposeStatus = currentUserStatus.purposes[purpose.id] ?: return@forEach

            if (purpose.isLegitimateInterest) {
                if (purposeStatus.enabled) {
                    enabledLpiPurposes.add(purpose)
                } else {
                    disabledLpiPurposes.add(purpose)
                }
            }

            if (purpose.isConsent) {
                if (purposeStatus.enabled) {
                    enabledPurposes.add(purpose)
                } else {
                    disabledPurposes.add(purpose)
                }
            }
        }

        val enabledConsentVendors = mutableSetOf<InternalVendor>()
        val disabledConsentVendors = mutableSetOf<InternalVendor>()
        val enabledLpiVendors = mutableSetOf<InternalVendor>()
        val disabledLpiVendors = mutableSetOf<InternalVendor>()

        // Only required vendors whose didomiId is a key of the incoming map are sorted; incoming
        // entries for other ids are ignored.
        vendorRepository.getRequiredVendors().filter { currentUserStatus.vendors.keys.contains(it.didomiId) }.forEach { vendor ->
            val vendorStatus = currentUserStatus.vendors[vendor.didomiId] ?: return@forEach

            if (vendor.usesLegitimateInterest()) {
                if (vendorStatus.enabled) {
                    enabledLpiVendors.add(vendor)
                } else {
                    disabledLpiVendors.add(vendor)
                }
            }

            if (vendor.usesConsent()) {
                if (vendorStatus.enabled) {
                    enabledConsentVendors.add(vendor)
                } else {
                    disabledConsentVendors.add(vendor)
                }
            }
        }

        return UserStatusChanges(
            enabledPurposes,
            disabledPurposes,
            enabledLpiPurposes,
            disabledLpiPurposes,
            enabledConsentVendors,
            disabledConsentVendors,
            enabledLpiVendors,
            disabledLpiVendors
        )
    }

    /**
     * The enabled side holds the token's enabled vendor ids whose stored consent status is ENABLE,
     * plus the receiver set. The disabled side holds every consent vendor id outside that set.
     * Example: the token enables {a,b}, only a is stored as ENABLE, the receiver is {c} and the
     * consent vendors are {a,b,c,d}; this gives enabled {a,c} and disabled {b,d}.
     */
    private fun Set<String>.buildConsentIds(): UserStatus.Ids {
        val enabledConsentPurposes = ConsentTokenHelper.getEnabledVendorIds(consentToken)
            .filter { purposeStatusRepository.getVendorConsentStatus(it) == ConsentStatus.ENABLE }
        val enabledConsentedPurposesUnion = enabledConsentPurposes.union(this)
        val consentedVendors = vendorRepository.getConsentVendorIds().subtract(enabledConsentedPurposesUnion)
        return UserStatus.Ids(consentedVendors, enabledConsentedPurposesUnion)
    }

    /**
     * Built the same way as buildConsentIds, but from the token's enabled legitimate-interest
     * vendor ids, their stored legitimate-interest status and the legitimate-interest vendor list.
     */
    private fun Set<String>.buildLegitimateInterestIds(): UserStatus.Ids {
        val enabledLiPurposes = ConsentTokenHelper.getEnabledLegitimateVendorIds(consentToken)
            .filter { purposeStatusRepository.getVendorLegitimateInterestStatus(it) == ConsentStatus.ENABLE }
        val enabledLiPurposesUnion = enabledLiPurposes.union(this)
        val legitimateInterestedVendors = vendorRepository.getLegitimateInterestVendorIds().subtract(enabledLiPurposesUnion)
        return UserStatus.Ids(legitimateInterestedVendors, enabledLiPurposesUnion)
    }

    /**
     * Outside NONE, an id is enabled when it is enabled on either basis and disabled on neither,
     * or when it is in the third argument. Every other consent or legitimate-interest vendor id is
     * disabled. Example: consent enabled {a} and disabled {b}, legitimate interest enabled {b},
     * extra {e}, vendor lists covering {a,b,c}; this gives enabled {a,e} and disabled {b,c}.
     */
    private fun UserStatus.Ids.buildMergedIds(
        legitimateInterestedVendors: UserStatus.Ids,
        legitimateInterestedPurposes: Set<String>
    ): UserStatus.Ids {
        if (isRegulationNone) {
            return UserStatus.Ids(enabled = vendorRepository.getRequiredVendorIds())
        } else {
            val allEnabledPurposes = enabled.union(legitimateInterestedVendors.enabled)
            val allDisabledPurposes = disabled.union(legitimateInterestedVendors.disabled)
            val consentedPurposes = allEnabledPurposes.subtract(allDisabledPurposes)
            val enabledConsentedPurposesUnion = consentedPurposes.union(legitimateInterestedPurposes)
            val mergedVendors = vendorRepository.getConsentVendorIds().union(vendorRepository.getLegitimateInterestVendorIds())
            val purposesUnion = mergedVendors.subtract(enabledConsentedPurposesUnion)
            return UserStatus.Ids(purposesUnion, enabledConsentedPurposesUnion)
        }
    }

    /**
     * Outside NONE, enabled purposes are the always-enabled ones plus the token's enabled consent
     * and legitimate-interest purposes, and disabled are the remaining required purpose ids.
     * Example: always {x}, token consent {y}, token legitimate interest {z}, required {x,y,z,w};
     * this gives enabled {x,y,z} and disabled {w}.
     */
    private fun buildIds(): UserStatus.Ids {
        if (isRegulationNone) {
            return UserStatus.Ids(enabled = vendorRepository.getRequiredPurposeIds())
        } else {
            val enabledPurposesUnion = purposeStatusRepository.getAlwaysEnabledPurposeIds()
            val enabledPurposes = ConsentTokenHelper.getEnabledPurposeIds(consentToken)
            val mergedPurposesUnion = enabledPurposesUnion.union(enabledPurposes)
            val mergedPurposes = mergedPurposesUnion.union(ConsentTokenHelper.getEnabledLegitimatePurposeIds(consentToken))
            val mergedVendors = vendorRepository.getRequiredPurposeIds().subtract(mergedPurposes)
            return UserStatus.Ids(mergedVendors, mergedPurposes)
        }
    }
}
