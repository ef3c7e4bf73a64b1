/*
 * Holds an optional integer tag for each native view component, where null means that component is
 * not set. The custom toString reports which components have tags, not the tag values.
 */
package com.drabenex.caldedex.core.domain.native_

data class NativeViewTags(
    val titleLabelTag: Int? = null,
    val bodyLabelTag: Int? = null,
    val advertiserLabelTag: Int? = null,
    val iconImageViewTag: Int? = null,
    val optionsContentViewTag: Int? = null,
    val mediaContentViewTag: Int? = null,
    val callToActionButtonTag: Int? = null,
    val starRatingContentViewTag: Int? = null,
    val storeLabelTag: Int? = null,
    val priceLabelTag: Int? = null
) {

    /**
     * Checks the fields in declaration order and adds a fixed snake_case name for each non-null
     * tag, so the listed order does not depend on which tags are set.
     */
    override fun toString(): String {
        val configured = mutableListOf<String>()
        if (titleLabelTag != null) configured.add("title_label")
        if (bodyLabelTag != null) configured.add("body_label")
        if (advertiserLabelTag != null) configured.add("advertiser_label")
        if (iconImageViewTag != null) configured.add("icon_image_view")
        if (optionsContentViewTag != null) configured.add("options_content_view")
        if (mediaContentViewTag != null) configured.add("media_content_view")
        if (callToActionButtonTag != null) configured.add("call_to_action_button")
        if (starRatingContentViewTag != null) configured.add("star_rating_content_view")
        if (storeLabelTag != null) configured.add("store_label")
        if (priceLabelTag != null) configured.add("price_label")

        // Example: with only titleLabelTag and priceLabelTag set this gives "# Native View
        // Components configured # title_label, price_label #"; with none set the list is empty and
        // the string ends "#  #".
        return "# Native View Components configured # ${configured.joinToString(", ")} #"
    }
}
