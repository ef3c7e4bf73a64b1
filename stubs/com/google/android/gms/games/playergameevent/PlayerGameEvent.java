// Stand-in for Play Games Services' player game event: a named event of the game.
package com.google.android.gms.games.playergameevent;

public class PlayerGameEvent {
    private final String eventName;

    public PlayerGameEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
