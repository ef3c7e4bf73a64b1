/*
 * Shows the user details and shares them as JSON from a screen started through launch, which
 * passes the isLoomit flag as an intent extra. onCreate picks a UserInfoViewModel when
 * ServiceLocator is initialized and UserInfoNotInitialized otherwise. It then runs two coroutines
 * in an activity-bound scope: one writes each UserInfoUI into four TextViews, and the other turns
 * each share event into JSON and hands it to share. The share menu item calls onShareClicked on
 * the contract, and onDestroy cancels the scope and then clears the contract.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.domain.GetUserInfo
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.presentation.UserInfoContract
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.presentation.UserInfoNotInitialized
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.presentation.UserInfoViewModel
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.caldedex.core.debuggingsuite.utils.share
import com.weldedor.android.caldedex.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import com.weldedor.android.caldedex.core.internal.SdkConfig
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class UserInfoActivity : Activity() {
    /**
     * Null until onCreate passes the SDK check, which is why every later use is null-safe.
     */
    private var scope: CoroutineScope? = null
    private var isLoomit: Boolean = false
    private var userInfoContract: UserInfoContract? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here leaves scope and userInfoContract null, so the menu handler and onDestroy
        // then do nothing.
        if (!checkSdkInitializedOrFinish()) {
            return
        }
        scope = CoroutineScope(CoroutineContextProvider().activityContext.value)
        // The key must match the one launch writes, and a missing extra reads as false.
        isLoomit = intent.getBooleanExtra("isLoomit", false)

        // Must run before the collectors start, because they look up views in this layout.
        setContentView(R.layout.com_weldedor_layout_activity_user_info)
        configureActionBar(title = R.string.com_weldedor_string_user_info_label, showLogo = isLoomit)

        // Builds the view model with its dependencies only when ServiceLocator is ready, since the
        // dependencies are read from it.
        userInfoContract = if (ServiceLocator.isInitialized()) {
            UserInfoViewModel(
                GetUserInfo(
                    context = ServiceLocator.context().applicationContext,
                    repository = ServiceLocator.debuggingSuiteRepository.value,
                    idfaProvider = ServiceLocator.idfaProvider.value,
                    consentProvider = ServiceLocator.consentInfoSource.value,
                    testDeviceProvider = ServiceLocator.testDeviceProvider.value,
                    settingsProvider = SdkConfig.INSTANCE
                )
            )
        } else {
            UserInfoNotInitialized()
        }

        // Each stream gets its own coroutine because collect suspends until its flow ends; in a
        // single coroutine the share collector would wait for the UI flow to finish.
        scope?.launch {
            userInfoContract?.userInfoUI
                ?.collect { ui ->
                    findViewById<TextView>(R.id.user_id)!!.text = ui.userId
                    findViewById<TextView>(R.id.ifa_id)!!.text = ui.ifa
                    findViewById<TextView>(R.id.xifa_id)!!.text = ui.xIfa
                    findViewById<TextView>(R.id.debug_settings)!!.text =
                        ui.debugSetting
                }
        }
        scope?.launch {
            // Each share event is serialized and passed to share with the fixed title "User Info".
            userInfoContract?.shareUserInfo?.collect { shareUserInfo ->
                val json = shareUserInfo.toJsonString()
                share(this@UserInfoActivity, "User Info", json)
            }
        }
    }

    companion object {
        /**
         * For example, true gives "Creating UserInfoActivity... isLoomit: true".
         */
        fun createLogMessage(isLoomit: Boolean): String {
            return "Creating UserInfoActivity... isLoomit: $isLoomit"
        }

        /**
         * Logs the start, then opens this screen with the flag stored under the key that onCreate
         * reads.
         */
        fun launch(context: Context, isLoomit: Boolean) {
            CaldeDexLogger.info(Category.debuggingSuite) {
                createLogMessage(isLoomit)
            }
            val intent = Intent(context, UserInfoActivity::class.java)
            intent.putExtra("isLoomit", isLoomit)
            context.startActivity(intent)
        }
    }

    /**
     * Returning true makes the inflated share menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Only forwards the click; the resulting event comes back through the share collector
            // started in onCreate.
            R.id.action_share -> {
                userInfoContract?.onShareClicked()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Cancels the collectors first, so no view is updated while the contract is being cleared.
     */
    override fun onDestroy() {
        scope?.cancel()
        userInfoContract?.onCleared()
        super.onDestroy()
    }
}
