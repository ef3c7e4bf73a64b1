/*
 * Classifies ad markup into a creative profile by checking a lowercased copy of it against fixed
 * substring lists and regexes. The checks run in a set order and the first one that matches
 * decides the result: playable hints, then interactive hints, then touch or pointer listeners,
 * then short markup with an external script. Every match is tagged as coming from an ADM hint;
 * markup matching none gets the default result.
 */
package io.bidmachine.rendering.utils

import io.bidmachine.rendering.model.engagedclick.CreativeProfile
import io.bidmachine.rendering.model.engagedclick.ProfileResult
import io.bidmachine.rendering.model.engagedclick.ProfileSource
import java.util.Locale

object AdmProfileClassifier {

    /**
     * The hints are lowercased once here because they are compared with lowercased markup, so
     * mixed-case entries such as "tmlPlay" can still match.
     */
    private val playableHints = listOf(
        "appdata.playable",
        "\"type\":\"p\"",
        "playable_click",
        "engaged_click_tracker",
        "tmlPlay",
        "window.dapi",
        "playable.js",
        "asset_provider=luna",
        "af_ad_type=playable",
        "af_ad_format=playable",
        "game.js",
        "playableInteraction",
        "playablefactory",
    ).map { it.lowercase(Locale.ROOT) }

    private val interactiveHints = listOf(
        "<canvas",
        "webgl",
        "requestAnimationFrame",
        "ontouchstart",
        "phaser",
        "pixi",
        "cocos",
        "createjs",
        "playcanvas",
        "three.js",
        "bamAdConfig",
    ).map { it.lowercase(Locale.ROOT) }

    /**
     * These also match single-quoted, double-quoted, backtick-quoted or unquoted event names, such
     * as addEventListener('touchstart'.
     */
    private val touchListenerPatterns = listOf(
        Regex("addEventListener\\s*\\(\\s*[\"'`]?(touch|pointer)", RegexOption.IGNORE_CASE),
    )

    private val scriptSrcPattern = Regex(
        "<script[^>]*src\\s*=\\s*[\"']?http",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Markup containing both "<canvas" and "playable.js" returns LIKELY_PLAYABLE, because the
     * playable list is checked before the interactive one.
     */
    fun detectProfile(adm: String): ProfileResult {
        val lower = adm.lowercase(Locale.ROOT)
        if (playableHints.any { lower.contains(it) }) {
            return ProfileResult(CreativeProfile.LIKELY_PLAYABLE, ProfileSource.ADM_HINT)
        }
        if (interactiveHints.any { lower.contains(it) }) {
            return ProfileResult(CreativeProfile.INTERACTIVE_HTML, ProfileSource.ADM_HINT)
        }
        if (touchListenerPatterns.any { it.containsMatchIn(lower) }) {
            return ProfileResult(CreativeProfile.INTERACTIVE_HTML, ProfileSource.ADM_HINT)
        }
        // Short markup that only loads an external script is treated as interactive
        if (lower.length <= 1_500 && scriptSrcPattern.containsMatchIn(lower)) {
            // Length is measured on the lowercased copy: markup of exactly 1,500 characters still
            // qualifies, but 1,501 does not.
            return ProfileResult(CreativeProfile.INTERACTIVE_HTML, ProfileSource.ADM_HINT)
        }
        return ProfileResult.DEFAULT
    }
}
