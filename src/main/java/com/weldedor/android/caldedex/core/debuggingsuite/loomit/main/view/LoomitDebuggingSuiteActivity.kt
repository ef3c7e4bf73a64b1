/*
 * Runs the debugging suite's main screen: an app info card, a health check summary, a banner for a
 * forced A/B test group, and buttons that open the sub-screens. onCreate builds three contracts,
 * or their NotInitialized versions when the ServiceLocator is not ready. It then launches
 * collectors on a main-dispatcher scope, and each collector pushes its flow's values into a bind
 * or show method that updates views looked up by id. The banner is recomputed from the
 * forcedAbTestUi and bannerVisibility fields plus the shared RestartBannerStateStore, so it is
 * redrawn whenever any of those change. bindViews runs before the collectors are launched, and
 * onDestroy clears the contracts and then cancels the scope.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.HealthCheckActivity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.HealthCheckContract
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.HealthCheckNotInitialized
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.HealthCheckViewModel
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.view.ABTestActivity
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.view.ABTestDialogHelper
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.adquality.view.AdQualityActivity
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation.AppInfoContract
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation.AppInfoNotInitialized
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation.AppInfoViewModel
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.view.UserInfoActivity
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.domain.GetABTestWithForcedGroupsAction
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuContract
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuNotInitialized
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuViewModel
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.view.IntegrationReportActivity
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.TestModeConfigActivity
import com.weldedor.android.caldedex.core.debuggingsuite.main.presentation.ForcedABTestUI
import com.weldedor.android.caldedex.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.caldedex.core.debuggingsuite.utils.share
import com.weldedor.android.caldedex.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LoomitDebuggingSuiteActivity : Activity() {
    companion object {
        /**
         * Entry point for other code. FLAG_ACTIVITY_NEW_TASK lets the screen be started from a
         * context that is not an Activity, such as the application context.
         */
        fun launch(context: Context) {
            CaldeDexLogger.info(Category.debuggingSuite) { "Creating DebuggingSuiteActivity..." }

            val intent = Intent(context, LoomitDebuggingSuiteActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * The contracts stay null when checkSdkInitializedOrFinish fails in onCreate. Every use of
     * them is null-safe, so an activity finished early skips its collectors and onCleared calls.
     */
    private var mainMenuContract: LoomitMainMenuContract? = null
    private var appInfoContract: AppInfoContract? = null
    private var healthCheckContract: HealthCheckContract? = null
    /**
     * Created in onCreate on Dispatchers.Main and cancelled in onDestroy. All collectors and reset
     * launches run here, so view updates stay on the main thread and stop with the activity.
     */
    private var scope: CoroutineScope? = null
    /**
     * Latest value from mainMenuContract.forcedAbTest. Null means no group is forced, and only the
     * AFTER_RESET restart banner can then be shown.
     */
    private var forcedAbTestUi: ForcedABTestUI? = null

    // View references for forced AB test group
    private var containerSelectedPartner: View? = null
    private var forceMessageText: TextView? = null
    private var forcedGroupText: TextView? = null
    private var resetAbTestButton: Button? = null
    private var mediatorIconsContainer: LinearLayout? = null
    /**
     * Last visibility the banner logic chose for containerSelectedPartner. showLoadingIndicator
     * hides the banner while loading and then restores this value instead of guessing.
     */
    private var bannerVisibility = View.GONE

    /**
     * Recomputes the whole banner from fields rather than from the triggering value, because three
     * collectors call it. No forced test with AFTER_RESET shows a yellow restart notice without
     * group text, icons or reset button. No forced test in any other state hides the banner. A
     * forced test goes to showForcedAbTestDetails.
     */
    private fun showForcedAbTestGroup() {
        val currentRestartBannerState = RestartBannerStateStore.state.value

        val forcedTest = forcedAbTestUi
        // If any reference is still null the method returns without touching views. The cast
        // requires the layout to declare the container as a LinearLayout; any other type throws.
        val container = (containerSelectedPartner ?: return) as LinearLayout
        val forceMessage = forceMessageText ?: return
        val forcedGroup = forcedGroupText ?: return
        val resetButton = resetAbTestButton ?: return
        val mediatorIcons = mediatorIconsContainer ?: return

        if (forcedTest == null) {
            if (currentRestartBannerState == RestartBannerState.AFTER_RESET) {
                container.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner_yellow)
                forceMessage.setText(R.string.com_weldedor_string_ab_testing_banner_restart_to_original)
                forcedGroup.visibility = View.GONE
                mediatorIcons.removeAllViews()
                resetButton.visibility = View.GONE
                container.visibility = View.VISIBLE
                bannerVisibility = View.VISIBLE
            } else {
                container.visibility = View.GONE
                bannerVisibility = View.GONE
            }
            return
        }

        // The same container object is passed twice, once for styling and once as the view whose
        // visibility is set.
        showForcedAbTestDetails(
            container,
            forceMessage,
            forcedGroup,
            resetButton,
            mediatorIcons,
            container,
            forcedTest,
            currentRestartBannerState
        )
    }

    /**
     * While loading, the banner is forced to GONE whatever its state. The isLoading collector
     * calls showForcedAbTestGroup right after loading ends, so bannerVisibility is refreshed at
     * that point too.
     */
    private fun showLoadingIndicator(isLoading: Boolean) {
        val loadingIndicator = findViewById<ProgressBar>(R.id.progressBarLoading)!!
        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE

        // Hide AB test banner during loading, restore after
        containerSelectedPartner?.visibility = if (isLoading) {
            View.GONE
        } else {
            bannerVisibility
        }
    }

    /**
     * Caches the banner views and wires every button. It also seeds the cards with
     * AppInfoUI.noData and a zero-count Success summary, so they render before any flow emits.
     * With all counts at 0, lowPriorityOnly is false, the labels stay visible and all three icons
     * are dimmed.
     */
    private fun bindViews() {
        // Initialize forced AB test group references
        containerSelectedPartner = findViewById(R.id.containerSelectedPartner)
        // Searched inside the banner container rather than the whole layout, so it stays null if
        // the container is missing.
        forceMessageText = containerSelectedPartner?.findViewById(R.id.ab_test_force_message)
        forcedGroupText = findViewById(R.id.forcedGroup)
        resetAbTestButton = findViewById(R.id.buttonResetABTest)
        mediatorIconsContainer = findViewById(R.id.mediatorIconsContainer)

        bindAppInfo(AppInfoUI.noData())
        showHealthCheckSummary(HealthCheckSummaryUi.Success(0, 0, 0))
        findViewById<View>(R.id.buttonShareAppInfo)!!.setOnClickListener(::onShareAppInfoClicked)
        findViewById<View>(R.id.healthCheckSection)!!.setOnClickListener(::onHealthCheckClicked)
        findViewById<View>(R.id.buttonAppInfo)!!.setOnClickListener(::onUserInfoClicked)
        findViewById<View>(R.id.buttonIntegrationReport)!!.setOnClickListener(::onIntegrationReportClicked)
        findViewById<View>(R.id.buttonABTesting)!!.setOnClickListener(::onAbTestingClicked)

        // When the toggle is off the event viewer button keeps its layout visibility and gets no
        // listener.
        if (CaldeDexToggles.isDebuggingSuiteEventViewerEnabled) {
            val buttonEventViewer = findViewById<View>(R.id.buttonEventViewer)!!
            buttonEventViewer.visibility = View.VISIBLE
            buttonEventViewer.setOnClickListener(::onEventViewerClicked)
        }

        // The privacy, ad quality and test mode buttons are made visible unconditionally here.
        findViewById<View>(R.id.buttonPrivacySettings)!!.apply {
            visibility = View.VISIBLE
            setOnClickListener(::onPrivacySettingsClicked)
        }

        findViewById<View>(R.id.buttonAdQuality)!!.apply {
            visibility = View.VISIBLE
            setOnClickListener(::onAdQualityClicked)
        }

        findViewById<View>(R.id.buttonTestModeConfig)!!.apply {
            visibility = View.VISIBLE
            setOnClickListener(::onTestModeConfigClicked)
        }

        // Runs last, after every other view is bound; it returns early unless the developer
        // settings toggle is on.
        updateDeveloperSettingsText()
    }

    private fun onHealthCheckClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        HealthCheckActivity.launch(this, true)
    }

    private fun onAdQualityClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        AdQualityActivity.launch(this, true)
    }

    private fun onTestModeConfigClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        TestModeConfigActivity.launch(this)
    }

    private fun onUserInfoClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        UserInfoActivity.launch(this, true)
    }

    private fun onIntegrationReportClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        IntegrationReportActivity.launch(this)
    }

    private fun onAbTestingClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        ABTestActivity.launch(this)
    }

    private fun onEventViewerClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        EventViewerActivity.launch(this, true)
    }

    private fun onPrivacySettingsClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        PrivacySettingsActivity.launch(this, true)
    }

    private fun onDeveloperSettingsClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // Opens developer settings in its Loomit variant.
        DeveloperSettingsScreen.showIn(this, isLoomit = true)
    }

    /**
     * If checkSdkInitializedOrFinish is false, nothing below runs: no layout, scope or contracts.
     * Otherwise each contract is chosen by its own ServiceLocator.isInitialized() check, and the
     * collectors are launched only after bindViews has cached the views they touch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (checkSdkInitializedOrFinish()) {
            setContentView(R.layout.com_weldedor_layout_activity_debugging_suite_loomit)
            configureActionBar(R.string.com_weldedor_string_title_debugging_suite, true, true)
            scope = CoroutineScope(Dispatchers.Main)
            // The main menu contract gets two actions built on the same abTestService: one reads
            // tests with forced groups, the other resets a group.
            mainMenuContract = if (ServiceLocator.isInitialized()) {
                LoomitMainMenuViewModel(
                    GetABTestWithForcedGroupsAction(ServiceLocator.abTestService.value),
                    ResetABTestGroup(ServiceLocator.abTestService.value)
                )
            } else {
                LoomitMainMenuNotInitialized()
            }
            appInfoContract = if (ServiceLocator.isInitialized()) {
                AppInfoViewModel(
                    GetAppInfo(
                        ServiceLocator.context().applicationContext,
                        ServiceLocator.debuggingSuiteRepository.value
                    )
                )
            } else {
                AppInfoNotInitialized()
            }
            healthCheckContract = if (ServiceLocator.isInitialized()) {
                HealthCheckViewModel(
                    ServiceLocator.healthCheckService.value,
                    ServiceLocator.mediationNetworkMappingService.value
                )
            } else {
                HealthCheckNotInitialized()
            }

            bindViews()

            // Each emitted AppInfoUI replaces all the text on the app info card.
            scope?.launch {
                appInfoContract?.appInfoUI?.collect { ui ->
                    bindAppInfo(ui)
                }
            }

            scope?.launch {
                // shareAppInfo emits after onShareAppInfoClicked calls onShareClicked. The data is
                // serialized to JSON and handed to the share helper under the title "App Info".
                appInfoContract?.shareAppInfo?.collect { data ->
                    share(this@LoomitDebuggingSuiteActivity, "App Info", data.toJsonString())
                }
            }

            scope?.launch {
                // The field is stored before the redraw because showForcedAbTestGroup reads
                // forcedAbTestUi, not the collected value.
                mainMenuContract?.forcedAbTest?.collect { forcedTest ->
                    forcedAbTestUi = forcedTest
                    showForcedAbTestGroup()
                }
            }

            scope?.launch {
                // The reset flows change this store, so the banner is redrawn here even when the
                // forced test itself has not changed.
                RestartBannerStateStore.state.collect {
                    showForcedAbTestGroup()
                }
            }

            scope?.launch {
                // Every emission toggles the progress bar. The banner is redrawn only when loading
                // ends, since it stays hidden during loading.
                mainMenuContract?.isLoading?.collect { isLoading ->
                    showLoadingIndicator(isLoading)
                    if (!isLoading) {
                        showForcedAbTestGroup()
                    }
                }
            }

            scope?.launch {
                // The title and the section are shown or hidden together.
                healthCheckContract?.isHealthCheckEnabled?.collect { enabled ->
                    findViewById<View>(R.id.healthCheckTitle)!!.visibility = if (enabled) View.VISIBLE else View.GONE
                    findViewById<View>(R.id.healthCheckSection)!!.visibility = if (enabled) View.VISIBLE else View.GONE
                }
            }

            scope?.launch {
                // Emissions replace the zero-count placeholder set in bindViews.
                healthCheckContract?.healthCheckSummary?.collect { summary ->
                    showHealthCheckSummary(summary)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the menu holding the close action handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.com_weldedor_menu_close, menu)
        return true
    }

    /**
     * The contracts are cleared before the scope is cancelled, and super.onDestroy runs last.
     */
    override fun onDestroy() {
        mainMenuContract?.onCleared()
        appInfoContract?.onCleared()
        healthCheckContract?.onCleared()
        scope?.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Both the close menu item and the action bar home button just finish the activity.
        if (item.itemId == R.id.action_close || item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The menu contract's onResume is called from onStart, so it runs each time the screen becomes
     * visible, including returns from a sub-screen.
     */
    override fun onStart() {
        super.onStart()
        mainMenuContract?.onResume()
    }

    /**
     * Does nothing unless the developer settings toggle is on. The text view is then always shown
     * and clickable. Only when a custom country code is set is the layout text replaced with the
     * formatted country label in the accent color.
     */
    private fun updateDeveloperSettingsText() {
        if (!CaldeDexToggles.debuggingSuiteDeveloperSettings) {
            return
        }
        val textView = findViewById<TextView>(R.id.developerSettingsText)!!
        textView.visibility = View.VISIBLE
        val countryCode = DeveloperSettingsHelper.customCountryCode
        if (countryCode != null) {
            textView.text = getString(R.string.developer_settings_label_country, countryCode)
            textView.setTextColor(resources.getColor(R.color.com_weldedor_color_accent))
        }
        textView.setOnClickListener(::onDeveloperSettingsClicked)
    }

    private fun onShareAppInfoClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // Only forwards the click; the actual share happens in the shareAppInfo collector in
        // onCreate.
        appInfoContract?.onShareClicked()
    }

    /**
     * The app name and icon come from the package manager for this package on every call,
     * independent of appInfoUI. The four labelled rows come from appInfoUI.
     */
    private fun bindAppInfo(appInfoUI: AppInfoUI) {
        val packageManager = this@LoomitDebuggingSuiteActivity.packageManager
        val applicationInfo = packageManager.getApplicationInfo(
            this@LoomitDebuggingSuiteActivity.packageName,
            0
        )

        val appName = packageManager.getApplicationLabel(applicationInfo).toString()
        val appIcon = packageManager.getApplicationIcon(applicationInfo)

        findViewById<ImageView>(R.id.imageAppIcon)!!.setImageDrawable(appIcon)
        findViewById<TextView>(R.id.textAppName)!!.text = appName

        findViewById<TextView>(R.id.textAppKey)!!.text =
            buildLabel(R.string.com_weldedor_string_app_key_label, appInfoUI.appKey)
        findViewById<TextView>(R.id.textBundleId)!!.text =
            buildLabel(R.string.com_weldedor_string_bundle_id_label, appInfoUI.bundleId)
        findViewById<TextView>(R.id.textAppVersion)!!.text =
            buildLabel(R.string.com_weldedor_string_app_version_label, appInfoUI.appVersion)
        findViewById<TextView>(R.id.textSdkVersion)!!.text =
            buildLabel(R.string.com_weldedor_string_sdk_version_text, appInfoUI.sdkVersion)

        // The Unity row is shown only for a non-null version. A later emission with null hides a
        // row that was shown earlier.
        if (appInfoUI.unityPackageVersion != null) {
            val unityPackageVersionTextView = findViewById<TextView>(R.id.unityPackageVersion)!!
            unityPackageVersionTextView.visibility = View.VISIBLE
            unityPackageVersionTextView.text =
                buildLabel(
                    R.string.com_weldedor_string_unity_package_version_label,
                    appInfoUI.unityPackageVersion
                )
        } else {
            findViewById<TextView>(R.id.unityPackageVersion)!!.visibility = View.GONE
        }
    }

    /**
     * Produces "Label: value" with the label, its colon and the trailing space bold and at 85%
     * size, and the value plain. For a label of "App Key", labelText is "App Key: ", 9 characters
     * long, so both spans cover 0 to 9 and the value starts at 9.
     */
    private fun buildLabel(labelRes: Int, value: String): SpannableStringBuilder {
        val labelText = "${getString(labelRes)}: "
        return SpannableStringBuilder().apply {
            append(labelText)
            setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                labelText.length,
                0
            )
            setSpan(
                RelativeSizeSpan(0.85f),
                0,
                labelText.length,
                0
            )
            append(value)
        }
    }

    /**
     * InitFailed swaps the count columns for the failure container. Success shows the columns and
     * sets layout, dimming and plural text for each priority. For example, counts of high 0, mid 0
     * and low 3 give lowPriorityOnly true: the labels are hidden and each item becomes a centered
     * row with a smaller icon. A high count of 1 keeps the default stacked layout.
     */
    private fun showHealthCheckSummary(summary: HealthCheckSummaryUi) {
        when (summary) {
            is HealthCheckSummaryUi.InitFailed -> {
                findViewById<View>(R.id.healthCheckColumnsContainer)!!.visibility = View.GONE
                findViewById<View>(R.id.healthCheckInitFailedContainer)!!.visibility = View.VISIBLE
            }

            is HealthCheckSummaryUi.Success -> {
                findViewById<View>(R.id.healthCheckColumnsContainer)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.healthCheckInitFailedContainer)!!.visibility = View.GONE
                // If there are only LOW priority items, hide the priority labels
                val lowPriorityOnly = (summary.highPriorityCount == 0) &&
                    (summary.midPriorityCount == 0) && (summary.lowPriorityCount > 0)
                val labelsVisibility = if (lowPriorityOnly) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.textHighPriorityLabel)!!.visibility = labelsVisibility
                findViewById<TextView>(R.id.textMidPriorityLabel)!!.visibility = labelsVisibility
                findViewById<TextView>(R.id.textLowPriorityLabel)!!.visibility = labelsVisibility
                // Update layout as well: when only LOW priority remains, center the icon/label
                updatePriorityItem(
                    findViewById<ImageView>(R.id.textHighPriorityIcon)!!,
                    findViewById<TextView>(R.id.textHighPriorityCount)!!,
                    lowPriorityOnly
                )
                updatePriorityItem(
                    findViewById<ImageView>(R.id.textMidPriorityIcon)!!,
                    findViewById<TextView>(R.id.textMidPriorityCount)!!,
                    lowPriorityOnly
                )
                updatePriorityItem(
                    findViewById<ImageView>(R.id.textLowPriorityIcon)!!,
                    findViewById<TextView>(R.id.textLowPriorityCount)!!,
                    lowPriorityOnly
                )

                // An icon with a zero count is dimmed to 35% opacity; any non-zero count shows it
                // fully opaque.
                findViewById<ImageView>(R.id.textHighPriorityIcon)!!.apply {
                    alpha = if (summary.highPriorityCount == 0) 0.35f else 1f
                }
                // The count is passed twice: once to pick the plural form and once as the format
                // argument.
                findViewById<TextView>(R.id.textHighPriorityCount)!!.text =
                    resources.getQuantityString(
                        R.plurals.com_weldedor_string_loomit_main_health_check_issues_count,
                        summary.highPriorityCount,
                        summary.highPriorityCount
                    )

                findViewById<ImageView>(R.id.textMidPriorityIcon)!!.apply {
                    alpha = if (summary.midPriorityCount == 0) 0.35f else 1f
                }
                findViewById<TextView>(R.id.textMidPriorityCount)!!.text =
                    resources.getQuantityString(
                        R.plurals.com_weldedor_string_loomit_main_health_check_issues_count,
                        summary.midPriorityCount,
                        summary.midPriorityCount
                    )

                findViewById<ImageView>(R.id.textLowPriorityIcon)!!.apply {
                    alpha = if (summary.lowPriorityCount == 0) 0.35f else 1f
                }
                findViewById<TextView>(R.id.textLowPriorityCount)!!.text =
                    resources.getQuantityString(
                        R.plurals.com_weldedor_string_loomit_main_health_check_issues_count,
                        summary.lowPriorityCount,
                        summary.lowPriorityCount
                    )
            }
        }
    }

    /**
     * Changes nothing if the icon's parent is not a LinearLayout. The sizes are dp values scaled
     * by screen density: at density 2.0 the icon is 40px in the low-only layout and 56px
     * otherwise.
     */
    private fun updatePriorityItem(iconView: ImageView, countTextView: TextView, lowPriorityOnly: Boolean) {
        val item = iconView.parent as? LinearLayout ?: return
        // Stack vertically by default; lay out in a centered row when only LOW items
        item.orientation = if (lowPriorityOnly) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        item.gravity = if (lowPriorityOnly) Gravity.CENTER else Gravity.CENTER_HORIZONTAL

        // Smaller icon when only LOW items
        val sizePx = ((if (lowPriorityOnly) 20 else 28) * resources.displayMetrics.density).toInt()
        // Width and height are set on the icon's existing layout params object in place.
        iconView.layoutParams.width = sizePx
        iconView.layoutParams.height = sizePx

        (countTextView.layoutParams as? LinearLayout.LayoutParams)?.let { lp ->
            if (lowPriorityOnly) {
                lp.topMargin = 0
                // In the row layout, a 6dp start margin separates the count from the icon and the
                // top margin is removed. The stacked layout uses a 2dp top gap instead.
                lp.marginStart = (6 * resources.displayMetrics.density).toInt()
            } else {
                lp.topMargin = (2 * resources.displayMetrics.density).toInt()
                lp.marginStart = 0
            }
            // The params are reassigned so the view picks up the changed margins.
            countTextView.layoutParams = lp
        }
    }

    /**
     * Only in AFTER_FORCE_SET are the message, the yellow background and the undo text on the
     * reset button changed. In other states the message and background keep whatever the layout or
     * an earlier call left. The reset listener is replaced on every call, so it always acts on the
     * current forced test.
     */
    private fun showForcedAbTestDetails(
        container: LinearLayout,
        forceMessage: TextView,
        forcedGroup: TextView,
        resetButton: Button,
        mediatorIcons: LinearLayout,
        containerView: View,
        forcedTest: ForcedABTestUI,
        currentRestartBannerState: RestartBannerState
    ) {
        val forcedTestUpper = forcedTest.group.uppercase()
        if (currentRestartBannerState == RestartBannerState.AFTER_FORCE_SET) {
            forceMessage.setText(R.string.com_weldedor_string_ab_testing_banner_restart_to_force)
            container.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner_yellow)
            resetButton.text = getString(R.string.com_weldedor_string_ab_testing_undo_force_group, forcedTestUpper)
        }
        resetButton.setOnClickListener { view ->
            onResetAbTestClicked(forcedTest, view)
        }

        forcedGroup.text = forcedTestUpper
        forcedGroup.visibility = View.VISIBLE
        resetButton.visibility = View.VISIBLE

        /* Add mediator icons */
        val mediatorLogos = forcedTest.mediators.map { it.resourceName }

        // Convert dp to pixels
        fun dpToPx(dp: Int): Int {
            return (dp * resources.displayMetrics.density).toInt()
        }

        // Get icon size based on orientation
        val iconSizeDp = when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> 24
            else -> 40
        }
        val iconSizePx = dpToPx(iconSizeDp)
        val spacingPx = dpToPx(8)

        // Clear previous icons
        mediatorIcons.removeAllViews()

        // Add icons to the container
        mediatorLogos.forEachIndexed { index, logoResource ->
            val imageView = ImageView(this).apply {
                setImageResource(logoResource)
                layoutParams = LinearLayout.LayoutParams(iconSizePx, iconSizePx).apply {
                    // Only icons after the first get a start margin, so spacing appears between
                    // icons and not before the first.
                    if (index > 0) {
                        marginStart = spacingPx
                    }
                }
            }
            mediatorIcons.addView(imageView)
        }

        containerView.visibility = View.VISIBLE
        bannerVisibility = View.VISIBLE
    }

    private fun onResetAbTestClicked(forcedAbTestUi: ForcedABTestUI, @Suppress("UNUSED_PARAMETER") view: View) {
        showResetAbTestDialog(forcedAbTestUi)
    }

    /**
     * In AFTER_FORCE_SET the forced group has not yet taken effect, so the undo happens at once:
     * the store is cleared and the group is reset with no dialog. In any other state the user must
     * confirm in a dialog, which then calls resetAbTestGroup.
     */
    private fun showResetAbTestDialog(forcedAbTestUi: ForcedABTestUI) {
        val restartBannerState = RestartBannerStateStore.state.value
        if (restartBannerState == RestartBannerState.AFTER_FORCE_SET) {
            RestartBannerStateStore.clear()
            scope?.launch {
                mainMenuContract?.resetABTest(forcedAbTestUi.abTestId)
            }
        } else {
            ABTestDialogHelper.showResetGroupDialog(this) {
                resetAbTestGroup(forcedAbTestUi)
            }
        }
    }

    private fun resetAbTestGroup(forcedAbTestUi: ForcedABTestUI) {
        // AFTER_RESET is set before the reset is launched. The store collector redraws
        // immediately, and once forcedAbTest turns null the banner shows the restart notice.
        RestartBannerStateStore.setState(RestartBannerState.AFTER_RESET)
        scope?.launch {
            // Launched in the activity scope, so a reset still in progress is cancelled if the
            // activity is destroyed.
            mainMenuContract?.resetABTest(forcedAbTestUi.abTestId)
        }
    }
}
