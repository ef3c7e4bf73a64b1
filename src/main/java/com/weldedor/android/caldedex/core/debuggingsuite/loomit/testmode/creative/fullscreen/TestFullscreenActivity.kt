package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.fullscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.rewarded.RewardListener
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The test-mode creative, full screen. Outside develop mode the screen itself reports: shown with
 * its impression once created, a click on the creative, and on close the reward (rewarded ads)
 * then the dismiss. In develop mode [TestFullScreenBehavior] fakes those events by its timings.
 */
internal class TestFullscreenActivity : Activity() {

    private class Session(
        val params: TestLoadParams,
        val showListener: AdapterShowListener?,
        val rewardListener: RewardListener?,
    ) {
        var activity: Activity? = null
    }

    private var sessionId: String? = null
    private var session: Session? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionId = intent.getStringExtra(EXTRA_SESSION_ID)
        val session = sessionId?.let { sessions[it] } ?: return finish()
        this.session = session
        session.activity = this
        setContentView(R.layout.com_weldedor_layout_activity_test_fullscreen)
        findViewById<View>(R.id.com_weldedor_test_fullscreen_creative)?.setOnClickListener {
            if (!session.params.developMode) session.showListener?.onClicked()
        }
        findViewById<View>(R.id.com_weldedor_test_fullscreen_close)?.setOnClickListener { close() }
        if (!session.params.developMode) {
            session.showListener?.onShowed()
            session.showListener?.onNetworkImpression()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        close()
    }

    private fun close() {
        session?.takeUnless { it.params.developMode }?.let {
            it.rewardListener?.onEarnReward()
            it.showListener?.onDismissed()
        }
        finish()
    }

    override fun onDestroy() {
        sessionId?.let { sessions.remove(it) }
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_SESSION_ID = "com.weldedor.extra.SESSION_ID"
        private val sessions = ConcurrentHashMap<String, Session>()

        /** The screen's intent; the listeners stay here under the intent's session id. */
        fun newTestFullscreenActivity(
            context: Context,
            params: TestLoadParams,
            showListener: AdapterShowListener?,
            rewardListener: RewardListener?,
        ): Intent {
            val id = UUID.randomUUID().toString()
            sessions[id] = Session(params, showListener, rewardListener)
            return Intent(context, TestFullscreenActivity::class.java)
                .putExtra(EXTRA_SESSION_ID, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        /** Closes the screen of this session, if it is open. */
        fun finishActivity(sessionId: String) {
            sessions[sessionId]?.activity?.finish()
        }
    }
}
