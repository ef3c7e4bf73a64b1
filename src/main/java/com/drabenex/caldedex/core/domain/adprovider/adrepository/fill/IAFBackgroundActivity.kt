/*
 * Shows a black fullscreen Activity that swallows taps and back presses and stays open until it is
 * told to finish. Its companion holds static state that coordinates it with the code that launches
 * it. prepareForLaunch resets both flags and creates a new readiness deferred. The first
 * onPostCreate completes that deferred, which resumes awaitReady. A background job then waits for
 * signalReady, finishes the Activity on the main thread and sets finishedState, which resumes
 * awaitActivityFinished.
 */
package com.drabenex.caldedex.core.domain.adprovider.adrepository.fill

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.weldedor.android.caldedex.core.internal.AdLogger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class IAFBackgroundActivity : ComponentActivity() {
    /**
     * Cancelled in onDestroy so that a destroyed Activity never runs the pending finish.
     */
    private var collectJob: Job? = null

    // Clicks on the background are swallowed and only logged.
    private fun onBackgroundClicked(view: View?) {
        AdLogger.error(tag = TAG) { "#onClick()" }
    }

    /**
     * As an enabled callback it consumes every back press, so back only logs and does not close
     * the Activity.
     */
    class BackPressedCallback : OnBackPressedCallback(enabled = true) {
        override fun handleOnBackPressed() {
            AdLogger.error(tag = TAG) { "#onBackPressed()" }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdLogger.debug(tag = TAG) { "onCreate" }
        onBackPressedDispatcher.addCallback(BackPressedCallback())
        val layout = FrameLayout(this).apply {
            setBackgroundColor(0xFF000000.toInt())
            // Clickable and focusable so that taps land on this layout's listener and are consumed
            // there.
            isClickable = true
            isFocusable = true
            setOnClickListener {
                onBackgroundClicked(it)
            }
        }
        setContentView(layout)
    }

    override fun onDestroy() {
        collectJob?.cancel()
        collectJob = null
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // On recreation after a configuration change the bundle is non-null, so the readiness
        // deferred is completed only once per launch.
        if (savedInstanceState == null) {
            AdLogger.debug(tag = TAG) { "first time created, signal ready" }
            readyJob?.complete(Unit)
        }

        // The wait runs on Default, but finish must be called on Main, hence the context switch.
        collectJob = CoroutineScope(Dispatchers.Default).launch {
            AdLogger.info(tag = TAG) { "#onPostCreate() collectJob started" }
            // readyState holds its value, so if signalReady ran before this point, the job
            // continues at once.
            readyState.first { it }
            AdLogger.debug(tag = TAG) { "received sequence finished, finishing activity..." }
            withContext(Dispatchers.Main) {
                finish()
                // Set only after finish() has been requested, so waiters resume after the Activity
                // is finishing.
                finishedState.value = true
            }
        }
    }

    companion object {
        private const val TAG = "IAFBackgroundActivity"
        val readyState = MutableStateFlow(false)
        val finishedState = MutableStateFlow(false)
        var readyJob: CompletableDeferred<Unit>? = null

        // Resets both flags and creates a fresh readiness signal.
        fun prepareForLaunch() {
            AdLogger.info(tag = TAG) { "#prepareForLaunch()" }
            readyState.value = false
            finishedState.value = false
            readyJob = CompletableDeferred()
        }

        // Lets a running Activity finish itself.
        fun signalReady() {
            AdLogger.info(tag = TAG) { "#onSequenceFinished()" }
            readyState.value = true
        }

        // Suspends until the Activity has been created for the first time.
        suspend fun awaitReady() {
            AdLogger.info(tag = TAG) { "#awaitReady()" }
            val job = readyJob
            // When prepareForLaunch was never called the deferred is null and this returns at
            // once.
            job?.await()
        }

        // Suspends until the Activity has been finished.
        suspend fun awaitActivityFinished() {
            AdLogger.info(tag = TAG) { "#awaitActivityFinished()" }
            finishedState.first { it }
        }
    }
}
