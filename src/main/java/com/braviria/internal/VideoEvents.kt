package com.braviria.internal

/**
 * The ad's video player events: what the template asks of it through `APTVideoAndroid` ([AptVideoJsBridge]), and
 * what the player tells the page ([CommandDispatcher] turns each into its command). The bridge names them under
 * [Events], the dispatcher by their own names.
 */
class ReadyEvent2 : AdEvent(EventSource.NATIVE)
class SeekEvent(source: EventSource, val positionMs: Int) : AdEvent(source)
class StopEvent(source: EventSource, val positionMs: Int) : AdEvent(source)
class MuteEvent(source: EventSource) : AdEvent(source)
class UnmuteEvent(source: EventSource) : AdEvent(source)
class SetVolumeEvent(source: EventSource, val level: Int, val code: Int) : AdEvent(source)
class SetBackgroundColorEvent(source: EventSource, val backgroundColor: Int) : AdEvent(source)

/** What the player is doing: `loading`, `ready`, `playing`, `paused`, `ended` or `error`. */
class PlayerStateEvent(source: EventSource, val state: String) : AdEvent(source)

internal object Events {
    object Common {
        typealias Ready = ReadyEvent2
        typealias Seek = SeekEvent
        typealias Stop = StopEvent
        typealias Mute = MuteEvent
        typealias Unmute = UnmuteEvent
        typealias SetVolumeLevel = SetVolumeEvent

        class Hide : AdEvent(EventSource.JS)

        /** The template shows the video again. */
        class ShowError : AdEvent(EventSource.JS)
        class Pause : AdEvent(EventSource.JS)
        class Resume : AdEvent(EventSource.JS)
    }

    object Video {
        /** The video's size: width in the error code, height in the subcode. */
        typealias PauseWithError = JsErrorWithCodes

        /** The video's place: top in the primary code, left in the secondary one. */
        typealias Code = CodedEvent
        typealias SetBackgroundColor = SetBackgroundColorEvent

        class SetLoop(val loop: Boolean) : AdEvent(EventSource.JS)
    }

    /** The template plays the video. */
    class Custom : AdEvent(EventSource.JS)
}

/** The commands to the template's video object, sent through the video bridge as `APTVideo.onEvent(name, data)`. */
class SeekCommand(event: SeekEvent) : JsonEvent("seek", "position" to event.positionMs)
class StopCommand(event: StopEvent) : JsonEvent("stop", "position" to event.positionMs)
class SetVolumeCommand(event: SetVolumeEvent) : JsonEvent("volumeChange", "volume" to event.level)
class SetBackgroundColorCommand(event: SetBackgroundColorEvent) :
    JsonEvent("backgroundColorChange", "color" to "#%08x".format(event.backgroundColor))
class PlayerStateCommand(event: PlayerStateEvent) : JsonEvent("playerState", "state" to event.state)

/** The native player's state as the page observes it (the bridge's mirror of the model's player state). */
class JsStateMessage(event: PlayerStateEvent) : JsonEvent("stateChange", "state" to event.state)
