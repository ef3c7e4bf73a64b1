/*
 * Exposes an ad view model's size, position, volume, timing and background color to JavaScript in
 * the WebView, and turns JavaScript calls into events sent to that view model or into its loadUrl
 * and loadFile calls. The getters read the view model on each call, so the page always gets the
 * current values. Methods marked with JavascriptInterface are called on the WebView's own bridge
 * thread, not the main thread. attach sets up the opposite direction: it starts two jobs in the
 * view model's scope and sends each player state to the page as a JsStateMessage through
 * dispatchEvent.
 */
package com.braviria.internal

import android.graphics.Color
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

/**
 * A bridge between JavaScript and Java/Kotlin code.
 *
 * The bridge connects to the native side (Java/Kotlin) and provides access to it from JavaScript.
 */
internal class AptVideoJsBridge : WebViewBridge("APTVideoAndroid", "APTVideo") {

    // Event types supported by this bridge
    val eventClasses: List<KClass<out AdEvent>> = listOf(
        Events.Common.Ready::class,
        Events.Common.Seek::class,
        Events.Common.Stop::class,
        Events.Common.Mute::class,
        Events.Common.Unmute::class,
        Events.Common.SetVolumeLevel::class,
        PlayerStateEvent::class,
        Events.Video.PauseWithError::class,
        Events.Video.Code::class,
        Events.Video.SetBackgroundColor::class
    )

    @JavascriptInterface
    fun getHeight(): Int = viewModel.height

    @JavascriptInterface
    fun getWidth(): Int = viewModel.width

    @JavascriptInterface
    fun getVolume(): Int = viewModel.volume

    @JavascriptInterface
    fun getTop(): Int = viewModel.top

    @JavascriptInterface
    fun getLeft(): Int = viewModel.left

    /**
     * Converts milliseconds to seconds for the page. For example, 1500 ms gives 1.5, and a
     * duration of zero or less reports 0.
     */
    @JavascriptInterface
    fun getDuration(): Float =
        if (viewModel.durationMs > 0) (viewModel.durationMs * 0.001).toFloat() else 0.0f

    /**
     * Uses the same conversion for the playback position. For example, 2250 ms gives 2.25 seconds,
     * and a position of zero or less reports 0.
     */
    @JavascriptInterface
    fun getCurrentTime(): Float =
        if (viewModel.currentPositionMs > 0) (viewModel.currentPositionMs * 0.001).toFloat() else 0.0f

    /**
     * Hex of the ARGB int zero-padded to eight digits: 0xFFFF0000 gives "#ffff0000", and zero
     * alpha keeps its digits, so 0x00FF0000 gives "#00ff0000".
     */
    @JavascriptInterface
    fun getBackgroundColor(): String =
        "#%08x".format(viewModel.backgroundColor)

    @JavascriptInterface
    fun setHeight(height: Int) =
        viewModel.sendEvent(Events.Video.PauseWithError(errorSubcode = height))

    @JavascriptInterface
    fun setWidth(width: Int) =
        viewModel.sendEvent(Events.Video.PauseWithError(errorCode = width))

    @JavascriptInterface
    fun setTop(top: Int) =
        viewModel.sendEvent(Events.Video.Code(primaryCode = top))

    @JavascriptInterface
    fun setLeft(left: Int) =
        viewModel.sendEvent(Events.Video.Code(secondaryCode = left))

    /**
     * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
     * IllegalArgumentException on any other string, so in that case no event is sent.
     */
    @JavascriptInterface
    fun setBackgroundColor(colorHex: String) =
        viewModel.sendEvent(
            Events.Video.SetBackgroundColor(
                EventSource.JS,
                backgroundColor = Color.parseColor(colorHex)
            )
        )

    /**
     * The level from JavaScript is passed on as given, with no range check here.
     */
    @JavascriptInterface
    fun setVolume(level: Int) =
        viewModel.sendEvent(
            Events.Common.SetVolumeLevel(EventSource.JS, level, 0)
        )

    @JavascriptInterface
    fun setLoop(loop: Boolean) =
        viewModel.sendEvent(
            Events.Video.SetLoop(loop)
        )

    @JavascriptInterface
    fun hide() =
        viewModel.sendEvent(
            Events.Common.Hide()
        )

    @JavascriptInterface
    fun show() =
        viewModel.sendEvent(
            Events.Common.ShowError()
        )

    @JavascriptInterface
    fun loadUri(uri: String) {
        viewModel.loadUrl(uri)
    }

    @JavascriptInterface
    fun loadFile(filename: String) {
        viewModel.loadFile(filename)
    }

    @JavascriptInterface
    fun play() =
        viewModel.sendEvent(
            Events.Custom()
        )

    @JavascriptInterface
    fun pause() =
        viewModel.sendEvent(
            Events.Common.Pause()
        )

    @JavascriptInterface
    fun resume() =
        viewModel.sendEvent(
            Events.Common.Resume()
        )

    @JavascriptInterface
    fun mute() =
        viewModel.sendEvent(
            Events.Common.Mute(EventSource.JS)
        )

    @JavascriptInterface
    fun unmute() =
        viewModel.sendEvent(
            Events.Common.Unmute(EventSource.JS)
        )

    override fun attach(webView: WebView, webViewClient: BraviriaWebClient, viewModel: AdViewModel) {
        super.attach(webView, webViewClient, viewModel)
        // Both jobs are launched in viewModelScope, so they are cancelled when the view model is
        // cleared.
        viewModel.viewModelScope.launch {
            CollectEventsJob(viewModel, this@AptVideoJsBridge)
        }
        viewModel.viewModelScope.launch {
            CollectStateJob(viewModel, this@AptVideoJsBridge)
        }
        // A MediatorLiveData mirrors viewModel.playerState so that it can be observed against the
        // WebView's lifecycle. LiveData delivers to the observer only while that owner is at least
        // started, and it removes the observer when the owner is destroyed.
        val stateData = MediatorLiveData<PlayerStateEvent?>()
        stateData.addSource(viewModel.playerState) { stateData.value = it }
        // The WebView must sit in a view tree that has a lifecycle owner, or the first !! throws.
        // stateEvent!! also needs playerState never to hold null once observed.
        stateData.observe(webView.findViewTreeLifecycleOwner()!!) { stateEvent ->
            dispatchEvent(
                JsStateMessage(
                    event = stateEvent!!
                )
            )
        }
    }
}
