/*
 * Turns event-viewer domain data into the UI models that the event list and the placement detail
 * screen render. toUI maps each EnrichedViewerEvent to one ViewerEventUI row. toDetails flattens
 * every placement into a header followed by its numbered event history, all in one EventDetailsUI
 * list. Both paths choose the ad type icon, the status chip style and background, and the event
 * label through the shared companion helpers, so a type gets the same chip on both screens.
 * Optional texts such as the ad network are paired with a visibility value: VISIBLE when present
 * and GONE when null.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail

import android.view.View
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.EnrichedPlacementDetails
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.EnrichedViewerEvent
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import com.weldedor.android.caldedex.core.internal.AdResult
import com.weldedor.android.caldedex.core.internal.MediationNetworkMapping
import com.weldedor.android.caldedex.core.internal.MediationNetworkMappingService
import com.weldedor.android.caldedex.core.internal.MediationNetworkMappings

internal class ViewerEventMapper(mappingService: MediationNetworkMappingService) {

  /**
   * Keeps input order and yields exactly one row per event, so an empty list gives an empty list.
   */
  fun toUI(viewerEvents: List<EnrichedViewerEvent>): List<ViewerEventUI> =
    viewerEvents.map { enrichedViewerEvent ->
      val viewerEvent = enrichedViewerEvent.event
      val placementName = enrichedViewerEvent.placementName
      val (chipStyle, chipBackground) = getChipStyleAndBackground(viewerEvent.type)
      // The network name comes from the selected instance of the load result. With no load result
      // or no selected instance it stays null, so the row gets an empty string and the field is
      // hidden.
      val adNetwork = viewerEvent.loadResult?.findSelectedInstance()?.mapping?.name
      val mappedSubNetwork = viewerEvent.loadResult?.findSelectedInstance()?.getMappedSubNetwork()
      ViewerEventUI(
        uuid = viewerEvent.uuid,
        lifecycleId = viewerEvent.lifecycleId,
        placementId = viewerEvent.placementId,
        placementName = placementName,
        isSessionRecording = 1,
        timestamp = viewerEvent.timestamp,
        adTypeIcon = when (viewerEvent.adType) {
          // This when is an expression with no else branch, so adding an AdType constant fails
          // compilation until it gets an icon here and in toDetails.
          AdType.APP_OPEN -> R.drawable.com_weldedor_drawable_icon_ad_type_apo
          AdType.BANNER -> R.drawable.com_weldedor_drawable_icon_ad_type_ban
          AdType.INTERSTITIAL -> R.drawable.com_weldedor_drawable_icon_ad_type_itt
          AdType.REWARDED -> R.drawable.com_weldedor_drawable_icon_ad_type_rew
          AdType.NATIVE -> R.drawable.com_weldedor_drawable_icon_ad_type_nat
        },
        typeText = getEventTypeLabelRes(viewerEvent.type),
        adNetwork = adNetwork.orEmpty(),
        adNetworkVisibility = (if (adNetwork != null) View.VISIBLE else View.GONE),
        mappedSubNetwork = mappedSubNetwork,
        mappedSubNetworkVisibility = (if (mappedSubNetwork != null) View.VISIBLE else View.GONE),
        chipTextStyle = chipStyle,
        chipBackground = chipBackground
      )
    }

  /**
   * Builds one flat list for all placements in input order: each placement's header first, then
   * one history row per event. For example, placements with 3 and 1 events give 6 entries.
   */
  fun toDetails(enrichedPlacementDetailsList: List<EnrichedPlacementDetails>): EventDetailsUI {
    val detailsUI = mutableListOf<EventDetailUI>()
    enrichedPlacementDetailsList.forEach { enrichedDetails ->
      val placementDetails = enrichedDetails.placementDetails
      val events = placementDetails.events
      // Rows are numbered downward from events.size, so with 3 events the indexes 0, 1 and 2 show
      // as 3, 2 and 1. The row numbered 1 is the last one and closes the card.
      val eventHistoryUIs = events.mapIndexed { index, viewerEvent ->
        EventDetailHistoryUI(
          eventNumber = events.size - index,
          eventName = viewerEvent.type.name,
          instancesDetail = viewerEvent.loadResult?.instances?.filterIsInstance<AdResult.Timed>()?.map { instance ->
            val adNetwork = instance.information.mediationKey
            // Networks without a known mapping get one with no entries
            val mapping = MediationNetworkMappings.mappings[adNetwork.name]
              ?: MediationNetworkMapping(adNetwork.name, emptyMap())
            // Only AdResult.Timed entries of the load result reach this point, because other
            // entries are filtered out above; a null load result leaves instancesDetail empty.
            ViewerEventInstanceUI.from(instance, mapping)
          }.orEmpty(),
          topDividerVisibility = (if (index == 0) View.VISIBLE else View.GONE),
          bottomDividerVisibility = (if (events.size - index == 1) View.VISIBLE else View.GONE),
          backgroundResId = (
              if (events.size - index == 1) {
                // Only the last row gets the rounded-bottom background, a visible bottom divider
                // and no dashed line. Only the first row shows the top divider, so a single-event
                // placement gets both dividers.
                R.drawable.com_weldedor_drawable_background_event_rounded_white_bottom
              } else {
                R.drawable.com_weldedor_drawable_background_event_white
              }
              ),
          showDashedLine = (events.size - index != 1),
        )
      }
      // Copied into a mutable list typed as EventDetailUI so that the header, a different subtype,
      // can be put in front of the history rows.
      val placementUIs = eventHistoryUIs.toMutableList<EventDetailUI>()

      val mostRecentEvent = placementDetails.mostRecentEvent
      // The header chip, icon and timestamp are taken from mostRecentEvent, so they follow that
      // event rather than any particular history row.
      val (chipStyle, chipBackground) = getChipStyleAndBackground(mostRecentEvent.type)

      // Inserting at index 0 puts the header before the history; a placement with no events still
      // contributes this header on its own.
      placementUIs.add(
        0,
        EventDetailHeaderUI(
          uuid = placementDetails.uuid,
          lifecycleId = placementDetails.lifecycleId,
          iconResId = when (mostRecentEvent.adType) {
            AdType.APP_OPEN -> R.drawable.com_weldedor_drawable_icon_ad_type_apo
            AdType.BANNER -> R.drawable.com_weldedor_drawable_icon_ad_type_ban
            AdType.INTERSTITIAL -> R.drawable.com_weldedor_drawable_icon_ad_type_itt
            AdType.REWARDED -> R.drawable.com_weldedor_drawable_icon_ad_type_rew
            AdType.NATIVE -> R.drawable.com_weldedor_drawable_icon_ad_type_nat
          },
          placementId = placementDetails.placementId,
          placementName = enrichedDetails.placementName,
          timestamp = mostRecentEvent.timestamp,
          chipText = getEventTypeLabelRes(mostRecentEvent.type),
          chipTextStyle = chipStyle,
          mediationName = placementDetails.getMediationName(),
          mediationNameVisibility = (if (placementDetails.getMediationName() != null) View.VISIBLE else View.GONE),
          adNetworkName = placementDetails.getAdNetworkName(),
          adNetworkNameVisibility = (if (placementDetails.getAdNetworkName() != null) View.VISIBLE else View.GONE),
          chipBackground = chipBackground
        )
      )
      detailsUI.addAll(placementUIs)
    }
    return EventDetailsUI(detailsUI)
  }

  companion object {

    // Mapping from Type to chip text style resource ID and background drawable resource ID
    private fun getChipStyleAndBackground(type: ViewerEvent.Type): Pair<Int, Int> = when (type) {
      // Green covers creation, matching, buffer delivery, reward, impression and click. A Type
      // constant missing from these groups breaks the exhaustive when at compile time.
      ViewerEvent.Type.Created,
      ViewerEvent.Type.MatchedRequest,
      ViewerEvent.Type.AdReceivedFromBuffer,
      ViewerEvent.Type.EarnedReward,
      ViewerEvent.Type.Impression,
      ViewerEvent.Type.Clicked -> Pair(
        R.style.DebuggingSuiteTheme_Text_Chip_Green,
        R.drawable.com_weldedor_drawable_chip_background_green
      )

      // Yellow marks the in-progress states, buffering and loading.
      ViewerEvent.Type.StartedBuffering,
      ViewerEvent.Type.Loading -> Pair(
        R.style.DebuggingSuiteTheme_Text_Chip_Yellow,
        R.drawable.com_weldedor_drawable_chip_background_yellow
      )

      // Red marks failed or unmatched requests and impression errors.
      ViewerEvent.Type.FailedRequest,
      ViewerEvent.Type.UnmatchedRequest,
      ViewerEvent.Type.ImpressionError -> Pair(
        R.style.DebuggingSuiteTheme_Text_Chip_Red,
        R.drawable.com_weldedor_drawable_chip_background_red
      )

      // Gray marks the end of an ad's life, closed or destroyed.
      ViewerEvent.Type.Closed,
      ViewerEvent.Type.Destroyed -> Pair(
        R.style.DebuggingSuiteTheme_Text_Chip_Gray,
        R.drawable.com_weldedor_drawable_chip_background_gray
      )
    }

    // Mapping from Type to label resource string ID
    private fun getEventTypeLabelRes(type: ViewerEvent.Type): Int = when (type) {
      ViewerEvent.Type.Created -> R.string.com_weldedor_string_event_type_created
      ViewerEvent.Type.MatchedRequest -> R.string.com_weldedor_string_event_type_matched_request
      // AdReceivedFromBuffer shows the same label text as MatchedRequest, and it also gets the
      // same green chip.
      ViewerEvent.Type.AdReceivedFromBuffer -> R.string.com_weldedor_string_event_type_matched_request
      // Loading and StartedBuffering share one label and the same yellow chip, so the two look
      // identical on screen.
      ViewerEvent.Type.Loading,
      ViewerEvent.Type.StartedBuffering -> R.string.com_weldedor_string_event_type_loading

      ViewerEvent.Type.Impression -> R.string.com_weldedor_string_event_type_impression
      ViewerEvent.Type.EarnedReward -> R.string.com_weldedor_string_event_type_earned_reward
      ViewerEvent.Type.Clicked -> R.string.com_weldedor_string_event_type_clicked
      ViewerEvent.Type.Closed -> R.string.com_weldedor_string_event_type_closed
      ViewerEvent.Type.FailedRequest -> R.string.com_weldedor_string_event_type_failed_request
      ViewerEvent.Type.UnmatchedRequest -> R.string.com_weldedor_string_event_type_unmatched_request
      ViewerEvent.Type.ImpressionError -> R.string.com_weldedor_string_event_type_impression_error
      ViewerEvent.Type.Destroyed -> R.string.com_weldedor_string_event_type_destroyed
    }
  }
}
