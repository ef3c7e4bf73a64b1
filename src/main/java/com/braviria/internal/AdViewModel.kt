/*
 * An abstract view model that carries an ad's events and plays the ad's video for a web template.
 * Each event goes through sendEvent into eventFlow. A collector started in init picks out events
 * whose source is JS and hands them to driveVideo, which changes the video's position, colour,
 * volume, looping, visibility and play or pause. loadUrl and loadFile replace the MediaPlayer and
 * apply the remembered looping, volume and surface to it. The player's listeners send their own
 * events tagged NATIVE, so the collector never passes them back to driveVideo. openUri starts an
 * external viewer and reports the outcome through events and openResult.
 */
package com.braviria.internal

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.view.SurfaceHolder
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import java.io.File

/**
 * The constructor is internal, so subclasses must live in the same module; useCase.dir is the
 * folder that loadFile resolves file names against.
 */
abstract class AdViewModel internal constructor(application: Application,
                                                private val bidId: BidId,
                                                val defaultAdsDir: File,
                                                private val useCase: CacheWindowDto
) : AndroidViewModel(application) {

    @Volatile
    protected var isInitialized: Boolean = false
    protected var adListener: AdLoadCallback? = null

    private val mutableEvents = MutableLiveData<AdEvent>()
    val events: LiveData<AdEvent> = mutableEvents

    /**
     * Поток событий модели; последнее событие сохраняется для новых подписчиков.
     */
    val eventFlow = MutableSharedFlow<AdEvent>(
        replay = 1,
        extraBufferCapacity = 20
    )
    val eventFlowShared: SharedFlow<AdEvent> = eventFlow.asSharedFlow()
    open fun sendEvent(event: AdEvent) {
        // tryEmit never suspends. Under the default SUSPEND overflow policy it returns false and
        // the event is dropped once a subscriber lags by more than the 21 slots (1 replay plus 20
        // extra), and the result is not checked.
        eventFlow.tryEmit(event)
    }

    /**
     * The source argument is ignored; driveVideo only looks at the source carried by the event
     * itself.
     */
    fun sendEvent(source: EventSource, event: AdEvent) = sendEvent(event)

    /** An event that the template triggered. */
    fun notifyEvent(event: AdEvent) = sendEvent(event)

    /**
     * Gets a value only after openUri has started the activity; because postValue is used, several
     * opens made before the main thread runs may arrive as one update.
     */
    private val mutableOpenResult = MutableLiveData<Unit>()
    val openResult: LiveData<Unit> = mutableOpenResult

    @Volatile
    var backgroundColor = Color.BLACK
        protected set

    @Volatile
    protected var orientation = ScreenSize.AUTO

    @Volatile
    protected var state: ResourceInfo = ResourceInfo.UNKNOWN

    @Volatile
    var visibleRect = Rect()

    // The ad's video, which the template drives through AptVideoJsBridge: where it stands, its player, its volume
    // in percent.
    @Volatile var width = 0
        private set
    @Volatile var height = 0
        private set
    @Volatile var top = 0
        private set
    @Volatile var left = 0
        private set
    /**
     * Keeps the last SetVolumeEvent level even while muted, so UnmuteEvent can restore it; it is
     * divided by 100 before reaching MediaPlayer, so 100 is full scale.
     */
    @Volatile var volume = 100
        private set
    @Volatile var videoHidden = false
        private set
    @Volatile private var player: MediaPlayer? = null
    @Volatile private var prepared = false
    /**
     * Remembered so that a player created later by loadVideo starts with the same looping and mute
     * settings; playWhenReady holds a play request that arrived before preparation finished.
     */
    private var looping = false
    private var muted = false
    private var playWhenReady = false
    /**
     * Kept so that a player created after the surface already exists still gets it in loadVideo.
     */
    @Volatile private var display: SurfaceHolder? = null

    /** The player draws on the ad's video view (video_view) while it has a surface. */
    internal val videoDisplay = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            display = holder
            player?.setDisplay(holder)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

        // Detaches the player so it stops drawing into a surface that is going away.
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            display = null
            player?.setDisplay(null)
        }
    }

    /** Set when the template placed, coloured, hid or showed the video, for the view that shows it. */
    internal val videoPlacement = MutableLiveData<Unit>()
    /**
     * Both getters read 0 until onPrepared has fired, since MediaPlayer gives no valid duration or
     * position before preparation.
     */
    val durationMs: Int get() = player?.takeIf { prepared }?.duration ?: 0
    val currentPositionMs: Int get() = player?.takeIf { prepared }?.currentPosition ?: 0

    /** The player's states as the model's events carry them (CollectStateJob); [playerState] keeps the native ones. */
    internal val playerStates = MutableLiveData<PlayerStateEvent>()
    /**
     * Each value from playerStates is handed to a NativeAdForwarder built around this mediator,
     * which decides what the mediator shows.
     */
    val playerState: LiveData<PlayerStateEvent?> = MediatorLiveData<PlayerStateEvent?>().apply {
        val forwarder = NativeAdForwarder(this)
        addSource(playerStates) { forwarder.invoke(it) }
    }

    init {
        // Runs in viewModelScope, so it ends when the model is cleared; only JS-sourced events are
        // handled, which keeps the model's own NATIVE events from looping back.
        viewModelScope.launch { eventFlow.collect { if (it.source == EventSource.JS) driveVideo(it) } }
    }

    /** Loads the video from its URL (the template's loadUri). */
    fun loadUrl(uri: String) = loadVideo { it.setDataSource(getApplication(), Uri.parse(uri)) }

    /** Loads a video file kept with the ad (the template's loadFile). */
    fun loadFile(filename: String) = loadVideo { it.setDataSource(File(useCase.dir, filename).path) }

    /**
     * Runs on viewModelScope. The old player is released first, and prepared is reset so the
     * getters and play() treat the new player as not ready. The data source must be set before
     * prepareAsync. Example: muted with volume 60 gives setVolume(0f, 0f), while unmuted gives
     * 0.6f.
     */
    private fun loadVideo(source: (MediaPlayer) -> Unit) = viewModelScope.launch {
        player?.release()
        prepared = false
        val media = MediaPlayer().also { player = it }
        media.setOnPreparedListener {
            // prepared must be true before play() runs, because play() starts the player only when
            // it is.
            prepared = true
            sendEvent(ReadyEvent2())
            playerState("ready")
            if (playWhenReady) play()
        }
        media.setOnCompletionListener { sendEvent(StopEvent(EventSource.NATIVE, it.currentPosition)); playerState("ended") }
        // videoFailed returns true, which tells MediaPlayer that the error is handled, so the
        // completion listener is not called afterwards.
        media.setOnErrorListener { _, what, extra -> videoFailed(IllegalStateException("Player error $what/$extra")) }
        try {
            source(media)
            media.setDisplay(display)
            media.isLooping = looping
            (if (muted) 0 else volume).let { media.setVolume(it / 100f, it / 100f) }
            media.prepareAsync()
            playerState("loading")
        } catch (e: Exception) {
            videoFailed(e)
        }
    }

    private fun videoFailed(e: Exception): Boolean {
        LogCategory.ADS.error(e) { "Couldn't play the ad's video" }
        playerState("error")
        return true
    }

    /**
     * Tagged NATIVE so that the init collector skips these events.
     */
    private fun playerState(state: String) = sendEvent(PlayerStateEvent(EventSource.NATIVE, state))

    private fun play() {
        // Example: Resume arrives before preparation, so playWhenReady becomes true and nothing
        // starts. onPrepared then calls play() again, which clears the flag, starts the player and
        // reports "playing".
        playWhenReady = !prepared
        if (prepared) player?.start()?.also { playerState("playing") }
    }

    /** What the template asked of the video (the JS events of AptVideoJsBridge). */
    private fun driveVideo(event: AdEvent) {
        // The error codes of JsErrorWithCodes become width and height, and the codes of CodedEvent
        // become top and left. A null code leaves that value as it was, and event types not listed
        // here change nothing.
        when (event) {
            is JsErrorWithCodes -> { event.errorCode?.let { width = it }; event.errorSubcode?.let { height = it } }
            is CodedEvent -> { event.primaryCode?.let { top = it }; event.secondaryCode?.let { left = it } }
            is SetBackgroundColorEvent -> backgroundColor = event.backgroundColor
            is SetVolumeEvent -> {
                volume = event.level
                setPlayerVolume(event.level)
            }
            is MuteEvent -> { muted = true; setPlayerVolume(0) }
            is UnmuteEvent -> { muted = false; setPlayerVolume(volume) }
            is Events.Video.SetLoop -> try {
                looping = event.loop
                player?.isLooping = event.loop
            } catch (e: Exception) {
                val error = PlayerLoopException(e)
                LogCategory.ADS.error(error) { "Couldn't change player loop" }
                sendEvent(ErrorEvent2(error, AdFlags.FLAG_C))
            }
            is Events.Common.Hide -> videoHidden = true
            is Events.Common.ShowError -> videoHidden = false
            is Events.Custom, is Events.Common.Resume -> play()
            is Events.Common.Pause -> {
                // Clearing playWhenReady cancels any play request still waiting for preparation;
                // "paused" is reported only when a prepared player was actually playing.
                playWhenReady = false
                if (player?.takeIf { prepared }?.isPlaying == true) {
                    player?.pause()
                    playerState("paused")
                }
            }
        }
        // Only the placement, colour and visibility events mark videoPlacement. Setting .value is
        // allowed here because viewModelScope runs this collector on the main dispatcher.
        if (event is JsErrorWithCodes || event is CodedEvent || event is SetBackgroundColorEvent ||
            event is Events.Common.Hide || event is Events.Common.ShowError
        ) videoPlacement.value = Unit
    }

    /**
     * A level of 40 becomes 0.4f on both channels. A failure, such as a player in an invalid
     * state, is logged and sent as an ErrorEvent2 with FLAG_C.
     */
    private fun setPlayerVolume(level: Int) = try {
        player?.setVolume(level / 100f, level / 100f)
    } catch (e: Exception) {
        val error = PlayerVolumeException(e)
        LogCategory.ADS.error(error) { "Couldn't change player volume" }
        sendEvent(ErrorEvent2(error, AdFlags.FLAG_C))
    }

    override fun onCleared() {
        // Frees the native player, and clearing the reference makes the getters read 0 and turns
        // later play or pause calls into no-ops.
        player?.release()
        player = null
    }


    /**
     * Uses the music stream's share of its maximum, truncated: 7 of 15 gives 46.67, which becomes
     * 46. If reading it throws, an error event is sent and 100 is returned.
     */
    internal fun getSystemVolumePercent(): Int =
        try {
            val audio = getApplication<Application>().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
            (volume / maxVol.toFloat() * 100).toInt()
        } catch (e: Exception) {
            val error = SystemVolumeException(e)
            LogCategory.ADS.error(error) { "Couldn't get system volume" }
            sendEvent(ErrorEvent2(error, AdFlags.FLAG_C))
            100
        }

    /**
     * Открывает uri во внешнем приложении. Событие [AdEvent] зависит от источника:
     * внешняя ссылка или действие JS.
     */
    internal fun openUri(uri: String, isExternal: Boolean) {
        // The link event is sent before the launch is tried, so it is emitted even when
        // startActivity then fails and an ErrorEvent2 with FLAG_B follows.
        try {
            if (isExternal) {
                sendEvent(LinkEvent(uri))
            } else {
                sendEvent(StringUrlEvent(uri))
            }
            Intent(Intent.ACTION_VIEW, Uri.parse(uri)).also {
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context and not from an Activity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                getApplication<Application>().startActivity(it)
            }
            mutableOpenResult.postValue(Unit)
        } catch (e: Exception) {
            val encoded = Uri.encode(uri)
            val message = if (isExternal) "Couldn't open by external: $encoded" else "Couldn't open by JS: $encoded"
            val error = UriOpenException(message, e)
            LogCategory.ADS.error(error) { message }
            sendEvent(ErrorEvent2(error, AdFlags.FLAG_B))
        }
    }

}
