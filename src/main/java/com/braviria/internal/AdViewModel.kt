package com.braviria.internal

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import java.io.File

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
    /**
     * tryEmit never suspends. When collectors lag and the 20 extra slots are full, it returns
     * false and the event is dropped.
     */
    open fun sendEvent(event: AdEvent) {
        eventFlow.tryEmit(event)
    }

    fun sendEvent(source: EventSource, event: AdEvent) = sendEvent(event)

    /** An event that the template triggered. */
    fun notifyEvent(event: AdEvent) = sendEvent(event)

    private val mutableOpenResult = MutableLiveData<Unit>()
    val openResult: LiveData<Unit> = mutableOpenResult

    @Volatile
    protected var backgroundColor = Color.BLACK

    @Volatile
    protected var orientation = ScreenSize.AUTO

    @Volatile
    protected var state: ResourceInfo = ResourceInfo.UNKNOWN

    @Volatile
    var visibleRect = Rect()


    /**
     * Returns the music stream volume as a percentage of its maximum, for example 7 of 15 gives
     * 46. On any failure it sends an ErrorEvent2 and returns 100.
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
        // The link event is sent before startActivity, so it is emitted even when opening fails,
        // and an ErrorEvent2 follows.
        try {
            if (isExternal) {
                sendEvent(LinkEvent(uri))
            } else {
                sendEvent(StringUrlEvent(uri))
            }
            Intent(Intent.ACTION_VIEW, Uri.parse(uri)).also {
                // NEW_TASK is needed because the activity is started from the application context
                // rather than an Activity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                getApplication<Application>().startActivity(it)
            }
            // Posted only after startActivity returns without throwing.
            mutableOpenResult.postValue(Unit)
        } catch (e: Exception) {
            // The uri is percent-encoded before it goes into the log message.
            val encoded = Uri.encode(uri)
            val message = if (isExternal) "Couldn't open by external: $encoded" else "Couldn't open by JS: $encoded"
            val error = UriOpenException(message, e)
            LogCategory.ADS.error(error) { message }
            sendEvent(ErrorEvent2(error, AdFlags.FLAG_B))
        }
    }

}
