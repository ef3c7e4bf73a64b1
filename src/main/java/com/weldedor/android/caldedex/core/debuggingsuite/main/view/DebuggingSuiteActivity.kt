/*
 * The debugging suite's main menu screen. After passing an SDK check, it builds a menu contract
 * and an app-info contract: view models when ServiceLocator is initialized, and the
 * not-initialized implementations otherwise. setupViews then wires the static buttons and shows
 * empty app info. Coroutines on the main dispatcher collect the contracts' flows and update the
 * views. Button taps go back to the contracts or open other debugging activities. onDestroy clears
 * both contracts and cancels the scope, and the companion's launch starts the screen as a new
 * task.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.main.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation.AppInfoContract
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation.AppInfoNotInitialized
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation.AppInfoViewModel
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.view.UserInfoActivity
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.caldedex.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.caldedex.core.debuggingsuite.main.presentation.MainMenuNotInitialized
import com.weldedor.android.caldedex.core.debuggingsuite.main.presentation.MainMenuViewModel
import com.weldedor.android.caldedex.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.caldedex.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.caldedex.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.caldedex.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.caldedex.core.debuggingsuite.testingtools.view.TestingToolsActivity
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.debuggingsuite.utils.share
import com.weldedor.android.caldedex.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.view.IntegrationReportActivity
import com.weldedor.android.caldedex.core.internal.ServiceLocator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class DebuggingSuiteActivity : Activity() {
    /**
     * These fields are nullable because onCreate can return early before they are assigned, so
     * every later use, including onDestroy, goes through safe calls.
     */
    private var mainMenuContract: MainMenuContract? = null
    private var appInfoContract: AppInfoContract? = null
    private var coroutineScope: CoroutineScope? = null
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check returns false, nothing below runs, so the layout, contracts and scope are
        // never set up.
        if (!checkSdkInitializedOrFinish()) return
        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite)
        actionBar?.hide()

        // The scope uses the main dispatcher so collectors can touch views directly. The activity
        // owns the scope and cancels it in onDestroy, which stops every collector below.
        coroutineScope = CoroutineScope(Dispatchers.Main)

        // Both branches produce a MainMenuContract, so the collectors below do not care which one
        // was picked.
        mainMenuContract = if (ServiceLocator.isInitialized()) {
            MainMenuViewModel(
                getSelectedNetworkUseCase = ServiceLocator.selectedNetwork.value,
                availableToolsUseCase = GetAvailableTools(ServiceLocator.testingToolsService.value),
                clearSelectedNetworkUseCase = ClearSelectedNetwork(ServiceLocator.selectedNetworkRepository.value)
            )
        } else {
            MainMenuNotInitialized()
        }

        // The same choice is made for app info: the real use case gets the application context and
        // the debugging suite repository only when ServiceLocator is initialized.
        appInfoContract = if (ServiceLocator.isInitialized()) {
            AppInfoViewModel(
                getAppInfoUseCase = GetAppInfo(
                    context = ServiceLocator.context().applicationContext,
                    repository = ServiceLocator.debuggingSuiteRepository.value
                )
            )
        } else {
            AppInfoNotInitialized()
        }

        // Views are wired before any collector starts, so AppInfoUI.noData() stays on screen until
        // appInfoUI emits its first value.
        setupViews()

        // Each flow gets its own coroutine because collect suspends for as long as the flow emits,
        // so a second collect in the same coroutine would not be reached.
        coroutineScope?.launch {
            appInfoContract?.appInfoUI?.collect { appInfo ->
                showAppInfo(appInfo)
            }
        }

        coroutineScope?.launch {
            // Each share emission is turned into JSON and handed to the share helper under the
            // title "App Info".
            appInfoContract?.shareAppInfo?.collect { appInfo ->
                share(this@DebuggingSuiteActivity, "App Info", appInfo.toJsonString())
            }
        }

        coroutineScope?.launch {
            // The toggle is read again on every emission, so this collector can make the in-app
            // testing button visible, which setupViews never does.
            mainMenuContract?.selectedNetwork?.collect { selectedNetwork ->
                val isLiveTesting = CaldeDexToggles.liveTestingEnabled
                if (isLiveTesting) {
                    findViewById<View>(R.id.buttonInAppTesting)!!.visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.buttonInAppTesting)!!.visibility = View.GONE
                }

                // The partner container shows only when a network name is present and live testing
                // is on. For example, a null name or a disabled toggle both hide it, and the image
                // is loaded by that name.
                if (selectedNetwork != null && CaldeDexToggles.liveTestingEnabled) {
                    findViewById<TextView>(R.id.containerSelectedPartnerPartnerName)!!.text = selectedNetwork
                    findViewById<View>(R.id.containerSelectedPartner)!!.visibility = View.VISIBLE
                    findViewById<RemoteImageView>(R.id.networkImage)!!.setNetworkImageUrlByName(selectedNetwork)
                } else {
                    findViewById<View>(R.id.containerSelectedPartner)!!.visibility = View.GONE
                }
            }
        }

        coroutineScope?.launch {
            // The click listener is attached only when the button is shown. A hidden button keeps
            // any earlier listener, but GONE views cannot be tapped.
            mainMenuContract?.showTestingTools?.collect { showTestingTools ->
                findViewById<View>(R.id.buttonTestingTools)!!.apply {
                    if (showTestingTools) {
                        visibility = View.VISIBLE
                        setOnClickListener { TestingToolsActivity.launch(this@DebuggingSuiteActivity) }
                    } else {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Both contracts are cleared and the scope is cancelled before super.onDestroy, so no
        // collector is left to update views of a finished activity.
        mainMenuContract?.onCleared()
        appInfoContract?.onCleared()
        coroutineScope?.cancel()
        super.onDestroy()
    }

    private fun setupViews() {
        findViewById<View>(R.id.iconToolbarClose)!!.setOnClickListener { finish() }

        // Placeholder data fills the labels until the real app info arrives.
        showAppInfo(AppInfoUI.noData())
        findViewById<View>(R.id.buttonShareAppInfo)!!.setOnClickListener {
            appInfoContract?.onShareClicked()
        }
        findViewById<View>(R.id.buttonAppInfo)!!.setOnClickListener {
            UserInfoActivity.launch(this, isLoomit = false)
        }
        findViewById<View>(R.id.buttonIntegrationReport)!!.setOnClickListener {
            IntegrationReportActivity.launch(this)
        }
        // The listener is set even though the button may be hidden just below; visibility alone
        // decides whether it can be tapped.
        findViewById<View>(R.id.buttonInAppTesting)!!.setOnClickListener {
            InAppNetworkTestingActivity.launch(this)
        }
        findViewById<View>(R.id.buttonFinishTest)!!.setOnClickListener {
            showStopTestDialog()
        }

        val isLiveTesting = CaldeDexToggles.liveTestingEnabled
        // This branch only hides views, and nothing in this method shows them again.
        if (!isLiveTesting) {
            findViewById<View>(R.id.buttonInAppTesting)!!.visibility = View.GONE
            findViewById<View>(R.id.containerSelectedPartner)!!.visibility = View.GONE
        }

        // When the toggle is off, the event viewer button keeps whatever visibility the layout
        // gives it.
        if (CaldeDexToggles.isDebuggingSuiteEventViewerEnabled) {
            findViewById<View>(R.id.buttonEventViewer)!!.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    EventViewerActivity.launch(this@DebuggingSuiteActivity, isLoomit = false)
                }
            }
        }

        findViewById<View>(R.id.buttonPrivacySettings)!!.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                PrivacySettingsActivity.launch(this@DebuggingSuiteActivity, isLoomit = false)
            }
        }

        addDeveloperSettingsButton()
    }

    private fun addDeveloperSettingsButton() {
        // Without the developer-settings toggle, no view is added at all.
        if (!CaldeDexToggles.debuggingSuiteDeveloperSettings) return
        val textView = TextView(this).apply {
            text = "Developer settings"
            setTextColor(
                ContextCompat.getColor(this@DebuggingSuiteActivity, R.color.com_weldedor_color_on_background),
            )
            setOnClickListener {
                DeveloperSettingsScreen.showIn(this@DebuggingSuiteActivity, isLoomit = false)
            }
            // The 8dp value is converted with the system display metrics. For example, at density
            // 2.0 it becomes 16 px.
            val defaultPadding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                Resources.getSystem().displayMetrics
            ).toInt()
            // Larger bottom padding on API 35 and above
            val bottomPadding = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // Six times the default gives 48dp at the bottom, which is 96 px at density 2.0.
                defaultPadding * 6
            } else {
                defaultPadding
            }
            setPadding(defaultPadding, defaultPadding, defaultPadding, bottomPadding)
        }
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        // Together with WRAP_CONTENT, this gravity places the text at the bottom centre of the
        // window.
        layoutParams.gravity = android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL
        // addContentView lays the text over the inflated layout instead of inserting it into the
        // layout's own hierarchy.
        addContentView(textView, layoutParams)
    }

    private fun showStopTestDialog() {
        // The positive button forwards to onFinishTestClicked. The negative button has an empty
        // handler, so it only dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _, _ ->
                mainMenuContract?.onFinishTestClicked()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    private fun showAppInfo(appInfoUI: AppInfoUI) {
        // The name and icon come from the package manager for this app's own package, not from
        // appInfoUI. Only the four labelled fields below use the contract's data.
        val info = packageManager.getApplicationInfo(packageName, 0)
        val appName = packageManager.getApplicationLabel(info).toString()

        findViewById<ImageView>(R.id.imageAppIcon)!!
            .setImageDrawable(packageManager.getApplicationIcon(info))

        findViewById<TextView>(R.id.textAppName)!!.text = appName
        findViewById<TextView>(R.id.textAppKey)!!.text = formatLabel(R.string.com_weldedor_string_app_key_label, appInfoUI.appKey)
        findViewById<TextView>(R.id.textBundleId)!!.text = formatLabel(R.string.com_weldedor_string_bundle_id_label, appInfoUI.bundleId)
        findViewById<TextView>(R.id.textAppVersion)!!.text = formatLabel(R.string.com_weldedor_string_app_version_label, appInfoUI.appVersion)
        findViewById<TextView>(R.id.textSdkVersion)!!.text = formatLabel(R.string.com_weldedor_string_sdk_version_text, appInfoUI.sdkVersion)
    }

    /**
     * Bold and 85% size are applied only to the label plus ": ", because the value is appended
     * after the spans are set. For example, a label "Version" and value "1.2" give "Version: 1.2"
     * with the first 9 characters styled.
     */
    private fun formatLabel(labelRes: Int, value: String): SpannableStringBuilder {
        val label = getString(labelRes) + ": "
        val sb = SpannableStringBuilder()
        sb.append(label)
        sb.setSpan(StyleSpan(Typeface.BOLD), 0, label.length, 0)
        sb.setSpan(RelativeSizeSpan(0.85f), 0, label.length, 0)
        sb.append(value)
        return sb
    }

    companion object {
        /**
         * The message is passed inside a lambda, so this string is built only when the logger
         * evaluates it.
         */
        private fun getLogMessage() = "Creating DebuggingSuiteActivity..."
        fun launch(context: Context) {
            CaldeDexLogger.info(Category.debuggingSuite) { getLogMessage() }
            val intent = Intent(context, DebuggingSuiteActivity::class.java).apply {
                // NEW_TASK lets startActivity work from any context, including a non-Activity
                // context such as an application context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
