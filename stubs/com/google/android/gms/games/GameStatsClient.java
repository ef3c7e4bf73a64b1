// Stand-in for Play Games Services v2's game stats client: records game events and uploads those
// recorded, in memory (PlayGames.uploadedEvents).
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.List;

public class GameStatsClient {
    public void recordEvent(PlayerGameEvent event) {
        PlayGames.events.add(event);
    }

    public void recordEvents(List<PlayerGameEvent> events) {
        PlayGames.events.addAll(events);
    }

    public void requestEventsUpload() {
        synchronized (PlayGames.events) {
            PlayGames.uploadedEvents.addAll(PlayGames.events);
            PlayGames.events.clear();
        }
    }
}
