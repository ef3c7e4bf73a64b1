/*
 * Records ad impressions through a Room DAO and answers count, sum and average queries over them,
 * for callers that use the AdTimeStore interface. saveAdRecord inserts a row whose duration is
 * null, and saveTimeForKey later passes a key and value to updateDuration. The five query methods
 * reduce a set of ImpressionFilter values to nullable bounds plus value lists with their sizes,
 * then call the DAO query of the same name. Each overriding method catches any Exception from the
 * DAO and logs a warning under one tag. After that it returns nothing, or zero in its result type,
 * so a failed call looks the same as an empty store.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.segmentation.impressions.repository.room.ImpressionEntity
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

/**
 * The DAO is the only state held here, and no results are cached, so each call reads or writes the
 * database.
 */
internal class RoomImpressionEventRepository(private val impressionDao: ImpressionDao) : AdTimeStore {

    override suspend fun saveTimeForKey(key: String, value: Long) {
        try {
            // Insertion always stores duration as null, so this call is the only path in this
            // class that fills a duration. A failure is logged and otherwise dropped.
            impressionDao.updateDuration(key, value)
        } catch (e: Exception) {
            CaldeDexLogger.warning(ImpressionDbLogCategory.IMPRESSION_DB_TAG) {
                updateDurationError(e)
            }
        }
    }

    override suspend fun saveAdRecord(data: ImpressionEvent) {
        try {
            // adType is stored as adType.value, the same form the queries and loadLastViewedTime
            // pass to the DAO, so stored rows and filters compare in one representation.
            impressionDao.insert(
                ImpressionEntity(
                    id = data.id,
                    sessionId = data.sessionId,
                    date = data.date,
                    placementId = data.placementId,
                    adType = data.adType.value,
                    ecpm = data.ecpm,
                    appAdSpace = data.appAdSpace,
                    duration = null,
                ),
            )
        } catch (e: Exception) {
            CaldeDexLogger.warning(ImpressionDbLogCategory.IMPRESSION_DB_TAG) {
                addImpressionError(data, e)
            }
        }
    }

    override suspend fun getImpressions(filters: Set<ImpressionFilter>): Int {
        return try {
            // Only the first SinceFilter in the set's iteration order is used; any others are
            // ignored, and with none the DAO receives null.
            val since = filters.filterIsInstance<ImpressionFilter.SinceFilter>().firstOrNull()?.value
            // With no TimeRangeFilter, timeRangeFrom and timeRangeTo both reach the DAO as null.
            val timeRange = filters.filterIsInstance<ImpressionFilter.TimeRangeFilter>().firstOrNull()
            // Ad types are mapped to their value form. For example, a filter holding two ad types
            // gives a two-item list and adTypeCount 2, while no filter gives an empty list and
            // count 0.
            val adTypeValues =
                filters.filterIsInstance<ImpressionFilter.AdTypeFilter>().firstOrNull()?.value?.map { it.value }
                    ?: emptyList()
            // The ad-space collection is copied into a List for the DAO; an absent filter becomes
            // an empty list with adSpaceCount 0.
            val adSpaceValues =
                filters.filterIsInstance<ImpressionFilter.AdSpaceFilter>().firstOrNull()?.value?.toList()
                    ?: emptyList()

            // Each list's size is passed as its own argument beside the list, so the query
            // receives both the values and how many there are.
            impressionDao.getImpressionsCount(
                since = since,
                timeRangeFrom = timeRange?.from,
                timeRangeTo = timeRange?.to,
                adTypeValues = adTypeValues,
                adTypeCount = adTypeValues.size,
                adSpaceValues = adSpaceValues,
                adSpaceCount = adSpaceValues.size,
            )
        } catch (e: Exception) {
            CaldeDexLogger.warning(ImpressionDbLogCategory.IMPRESSION_DB_TAG) {
                impressionsCountError(e)
            }
            // A failed count reads as zero impressions.
            0
        }
    }

    override suspend fun getAdViewingTime(filters: Set<ImpressionFilter>): Long {
        return try {
            // Same filter reduction as getImpressions; the five query methods repeat it line for
            // line, so a change to filter handling must be made in every copy.
            val since = filters.filterIsInstance<ImpressionFilter.SinceFilter>().firstOrNull()?.value
            val timeRange = filters.filterIsInstance<ImpressionFilter.TimeRangeFilter>().firstOrNull()
            val adTypeValues =
                filters.filterIsInstance<ImpressionFilter.AdTypeFilter>().firstOrNull()?.value?.map { it.value }
                    ?: emptyList()
            val adSpaceValues =
                filters.filterIsInstance<ImpressionFilter.AdSpaceFilter>().firstOrNull()?.value?.toList()
                    ?: emptyList()

            impressionDao.getAdViewingTime(
                since = since,
                timeRangeFrom = timeRange?.from,
                timeRangeTo = timeRange?.to,
                adTypeValues = adTypeValues,
                adTypeCount = adTypeValues.size,
                adSpaceValues = adSpaceValues,
                adSpaceCount = adSpaceValues.size,
            )
        } catch (e: Exception) {
            CaldeDexLogger.warning(ImpressionDbLogCategory.IMPRESSION_DB_TAG) {
                adViewingTimeError(e)
            }
            // On failure the caller gets 0L, the same as a total of no viewing time.
            0L
        }
    }

    override suspend fun getAvgAdViewingTime(filters: Set<ImpressionFilter>): Double {
        return try {
            val since = filters.filterIsInstance<ImpressionFilter.SinceFilter>().firstOrNull()?.value
            val timeRange = filters.filterIsInstance<ImpressionFilter.TimeRangeFilter>().firstOrNull()
            val adTypeValues =
                filters.filterIsInstance<ImpressionFilter.AdTypeFilter>().firstOrNull()?.value?.map { it.value }
                    ?: emptyList()
            val adSpaceValues =
                filters.filterIsInstance<ImpressionFilter.AdSpaceFilter>().firstOrNull()?.value?.toList()
                    ?: emptyList()

            impressionDao.getAvgAdViewingTime(
                since = since,
                timeRangeFrom = timeRange?.from,
                timeRangeTo = timeRange?.to,
                adTypeValues = adTypeValues,
                adTypeCount = adTypeValues.size,
                adSpaceValues = adSpaceValues,
                adSpaceCount = adSpaceValues.size,
            )
        } catch (e: Exception) {
            CaldeDexLogger.warning(ImpressionDbLogCategory.IMPRESSION_DB_TAG) {
                avgAdViewingTimeError(e)
            }
            // A failed average returns 0.0 and cannot be told apart from a real zero average.
            0.0
        }
    }

    override suspend fun getSumEcpm(filters: Set<ImpressionFilter>): Double {
        return try {
            val since = filters.filterIsInstance<ImpressionFilter.SinceFilter>().firstOrNull()?.value
            val timeRange = filters.filterIsInstance<ImpressionFilter.TimeRangeFilter>().firstOrNull()
            val adTypeValues =
                filters.filterIsInstance<ImpressionFilter.AdTypeFilter>().firstOrNull()?.value?.map { it.value }
                    ?: emptyList()
            val adSpaceValues =
                filters.filterIsInstance<ImpressionFilter.AdSpaceFilter>().firstOrNull()?.value?.toList()
                    ?: emptyList()

            impressionDao.getSumEcpm(
                since = since,
                timeRangeFrom = timeRange?.from,
                timeRangeTo = timeRange?.to,
                adTypeValues = adTypeValues,
                adTypeCount = adTypeValues.size,
                adSpaceValues = adSpaceValues,
                adSpaceCount = adSpaceValues.size,
            )
        } catch (e: Exception) {
            CaldeDexLogger.warning(ImpressionDbLogCategory.IMPRESSION_DB_TAG) {
                sumEcpmError(e)
            }
            // 0.0 here means either no matching eCPM or a failed query.
            0.0
        }
    }

    override suspend fun getAvgEcpm(filters: Set<ImpressionFilter>): Double {
        return try {
            val since = filters.filterIsInstance<ImpressionFilter.SinceFilter>().firstOrNull()?.value
            val timeRange = filters.filterIsInstance<ImpressionFilter.TimeRangeFilter>().firstOrNull()
            val adTypeValues =
                filters.filterIsInstance<ImpressionFilter.AdTypeFilter>().firstOrNull()?.value?.map { it.value }
                    ?: emptyList()
            val adSpaceValues =
                filters.filterIsInstance<ImpressionFilter.AdSpaceFilter>().firstOrNull()?.value?.toList()
                    ?: emptyList()

            impressionDao.getAvgEcpm(
                since = since,
                timeRangeFrom = timeRange?.from,
                timeRangeTo = timeRange?.to,
                adTypeValues = adTypeValues,
                adTypeCount = adTypeValues.size,
                adSpaceValues = adSpaceValues,
                adSpaceCount = adSpaceValues.size,
            )
        } catch (e: Exception) {
            CaldeDexLogger.warning(ImpressionDbLogCategory.IMPRESSION_DB_TAG) {
                avgEcpmError(e)
            }
            // Same fallback as the other eCPM query: 0.0 on any exception.
            0.0
        }
    }

    // Removes every stored impression older than the given timestamp.
    override suspend fun saveLastViewedTime(keepImpressionsFrom: Long) {
        try {
            // The timestamp is passed unchanged; whether rows equal to it survive depends on the
            // DAO query.
            impressionDao.deleteOlderThan(keepImpressionsFrom)
            // The debug message is logged only when deleteOlderThan returns without throwing.
            CaldeDexLogger.debug(ImpressionDbLogCategory.IMPRESSION_DB_TAG) {
                deletedOlderThanMessage(keepImpressionsFrom)
            }
        } catch (e: Exception) {
            CaldeDexLogger.warning(ImpressionDbLogCategory.IMPRESSION_DB_TAG) {
                deleteOldImpressionsError(e)
            }
        }
    }

    // Counts the stored impressions of the given ad type.
    override suspend fun loadLastViewedTime(adType: AdType): Int {
        return try {
            // Ignores every ImpressionFilter and counts by ad type alone, comparing on
            // adType.value as stored by saveAdRecord.
            impressionDao.countImpressions(adType.value)
        } catch (e: Exception) {
            CaldeDexLogger.warning(ImpressionDbLogCategory.IMPRESSION_DB_TAG) {
                countImpressionsError(adType, e)
            }
            // On failure the count reads as 0, which a caller comparing it against a limit would
            // see as an empty store.
            0
        }
    }

    // Deletes the oldest impressions of the given ad type.
    override suspend fun saveImpressionCount(adType: AdType, limit: Int) {
        try {
            // limit and the ad type value go straight to deleteOldest; no bound on limit is
            // checked here.
            impressionDao.deleteOldest(adType.value, limit)
            // The message reports limit, not a count returned by the DAO, since deleteOldest's
            // result is not read.
            CaldeDexLogger.debug(ImpressionDbLogCategory.IMPRESSION_DB_TAG) {
                deletedOldestMessage(limit, adType)
            }
        } catch (e: Exception) {
            CaldeDexLogger.warning(ImpressionDbLogCategory.IMPRESSION_DB_TAG) {
                deleteOldestError(adType, e)
            }
        }
    }

    /**
     * The private builders below are called only inside the lambdas passed to CaldeDexLogger, and
     * each one adds the exception message to its text.
     */
    private fun adViewingTimeError(e: Exception): String =
        "Error getting ad viewing time: ${e.message}"

    private fun impressionsCountError(e: Exception): String =
        "Error getting impressions count: ${e.message}"

    private fun sumEcpmError(e: Exception): String =
        "Error getting sum eCPM: ${e.message}"

    private fun updateDurationError(e: Exception): String =
        "Error updating duration: ${e.message}"

    /**
     * The whole ImpressionEvent is written into the message through its string form.
     */
    private fun addImpressionError(data: ImpressionEvent, e: Exception): String =
        "Error adding impression: $data. Cause: ${e.message}"

    private fun avgAdViewingTimeError(e: Exception): String =
        "Error getting average ad viewing time: ${e.message}"

    private fun avgEcpmError(e: Exception): String =
        "Error getting average eCPM: ${e.message}"

    private fun deleteOldestError(adType: AdType, e: Exception): String =
        "Error deleting oldest ${adType.value} impressions: ${e.message}"

    private fun deletedOlderThanMessage(keepImpressionsFrom: Long): String =
        "Deleted impressions older than $keepImpressionsFrom"

    private fun deleteOldImpressionsError(e: Exception): String =
        "Error deleting old impressions: ${e.message}"

    private fun countImpressionsError(adType: AdType, e: Exception): String =
        "Error counting ${adType.value} impressions: ${e.message}"

    /**
     * Used only on the success path of saveImpressionCount.
     */
    private fun deletedOldestMessage(limit: Int, adType: AdType): String =
        "Deleted $limit oldest ${adType.value} impressions"
}
