/*
 * Drives the Play Games module of the SDK through one session against a Play Games library filled
 * in by the test. The steps share a single MRGSGooglePlayGames instance and the activity from the
 * app's start. Sign-in must succeed first, because the cast of its result fails on an error. Each
 * asynchronous answer lands in an AtomicReference or a map. The shared await helper is given a
 * supplier that returns null until the answer is there, and it hands back the first non-null
 * value.
 */
package games.my.mrgs.authentication.google.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evratec.TurboTeam.AppHost;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSScore;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static games.my.mrgs.authentication.MyGamesLoginTest.await;

/**
 * Play Games from the app's start: sign-in with the player and a server auth code; achievements
 * (unlock, increment, reveal, list); a leaderboard (submit, load); saved games (save, list, load);
 * a game event recorded and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    @Test
    public void signInAchievementsLeaderboardsSavedGamesEvents() throws Exception {
        // The activity the app starts is passed to sign-in and to every saved-game call below.
        Activity activity = AppHost.start();
        // The player, three achievements and the leaderboard are registered before the SDK
        // instance is taken, so sign-in and the later lookups find them.
        PlayGames.setPlayer(new Player("g-1", "Ace"));
        PlayGames.addAchievement(new Achievement("first-win", "First win", 1));
        PlayGames.addAchievement(new Achievement("ten-races", "Ten races", 10));
        PlayGames.addAchievement(new Achievement("secret", "Secret", 1));
        // Smaller is better here, which is why the later score of 83 must rank above 91.
        PlayGames.addLeaderboard(new Leaderboard("best-lap", "Best lap", Leaderboard.SCORE_ORDER_SMALLER_IS_BETTER));
        MRGSGooglePlayGames games = MRGSGooglePlayGames.getInstance();

        AtomicReference<Object> login = new AtomicReference<>();
        games.login(activity, new MRGSLoginCallback() {
            public void onSuccess(MRGSCredentials credentials) {
                login.set(credentials);
            }

            public void onError(MRGSError error) {
                login.set(error);
            }
        });
        // If sign-in fails, the reference holds an MRGSError and this cast throws, which fails the
        // test at the sign-in step.
        MRGSCredentials credentials = (MRGSCredentials) await(login::get);
        assertEquals("g-1", credentials.getUser().getUserId());
        AtomicReference<MRGSAccessToken> token = new AtomicReference<>();
        games.getAccessToken((t, e) -> token.set(t));
        assertTrue(await(token::get).getAccessToken().startsWith("4/turboteam-play-games"));

        MRGSAchievements achievements = games.getAchievements();
        Map<String, String> done = new HashMap<>();
        MRGSAchievements.MRGSAchievementCallback track = new MRGSAchievements.MRGSAchievementCallback() {
            public void onSuccess(String id) {
                done.put(id, "ok");
            }

            public void onError(String id, MRGSError error) {
                done.put(id, error.getErrorText());
            }
        };
        achievements.unlock("first-win", track);
        achievements.increment("ten-races", 3, track);
        achievements.reveal("secret", track);
        // This waits only until all three callbacks have answered: each stores "ok" or its error
        // text under the achievement id, and the values are not checked.
        await(() -> done.size() == 3 ? done : null);
        AtomicReference<List<MRGSAchievements.MRGSAchievement>> list = new AtomicReference<>();
        achievements.getList(true, new MRGSAchievements.MRGSAchievementListCallback() {
            public void onSuccess(List<MRGSAchievements.MRGSAchievement> achievementList) {
                list.set(achievementList);
            }

            public void onError(MRGSError error) {
            }
        });
        Map<String, MRGSAchievements.MRGSAchievement> byId = new HashMap<>();
        // The list is keyed by id so the assertions below do not depend on the order in which
        // achievements come back.
        for (MRGSAchievements.MRGSAchievement a : await(list::get)) byId.put(a.getAchievementId(), a);
        assertEquals(MRGSAchievements.MRGSAchievement.STATE_UNLOCKED, byId.get("first-win").getState());
        // Incrementing the ten-step achievement by 3 from zero should leave it at 3 of 10 steps,
        // still not unlocked.
        assertEquals(3, byId.get("ten-races").getCurrentSteps());
        assertEquals(MRGSAchievements.MRGSAchievement.STATE_REVEALED, byId.get("secret").getState());

        MRGSLeaderBoards leaderBoards = games.getLeaderBoards();
        AtomicReference<List<MRGSScore>> scores = new AtomicReference<>();
        MRGSLeaderBoards.MRGSGetScoreListCallback onScores = new MRGSLeaderBoards.MRGSGetScoreListCallback() {
            public void onSuccess(List<MRGSScore> list) {
                scores.set(list);
            }

            public void onError(String leaderboardId, MRGSError error) {
            }
        };
        // Keyed by score rather than id, because both submissions go to the same leaderboard id
        // and would overwrite each other under it.
        Map<Long, String> submitted = new HashMap<>();
        MRGSLeaderBoards.MRGSSubmitScoreCallback onSubmit = new MRGSLeaderBoards.MRGSSubmitScoreCallback() {
            public void onSuccess(String id, long score) {
                submitted.put(score, id);
            }

            public void onError(String id, MRGSError error) {
            }
        };
        leaderBoards.submitScore("best-lap", 91, onSubmit);
        leaderBoards.submitScore("best-lap", 83, onSubmit);
        await(() -> submitted.size() == 2 ? submitted : null);
        // The top-scores request is sent again on every poll, so a load that ran before both
        // submissions settled does not end the wait. The wait ends only once 83 heads the list.
        await(() -> {
            leaderBoards.getTopScores("best-lap", 2, 0, 10, true, onScores);
            return scores.get() != null && scores.get().get(0).getRawScore() == 83 ? scores.get() : null;
        });
        // 83 takes rank 1 over 91 because the leaderboard ranks smaller scores higher.
        assertEquals(1, scores.get().get(0).getRank());
        assertEquals("Ace", scores.get().get(0).getPlayer().getFullName());

        byte[] save = "lap 3".getBytes(StandardCharsets.UTF_8);
        AtomicReference<Boolean> saved = new AtomicReference<>();
        // The snapshot is written to slot "slot1" with the most-recently-modified policy for
        // conflicts; seContent carries the bytes and setDescription the label checked below.
        games.saveGame(activity, MRGSGpgSnapshotMetadataChange.newBuilder("slot1", MRGSGpgResolutionPolicy.MOST_RECENTLY_MODIFIED)
                .seContent(save).setDescription("Monza").build(), (ok, e) -> saved.set(ok));
        assertTrue(await(saved::get));
        AtomicReference<List<MRGSGpgSnapshotMetadata>> slots = new AtomicReference<>();
        games.loadAllSavedGames(activity, true, (l, e) -> slots.set(l));
        // The first entry is taken because "slot1" is the only slot saved in this run.
        assertEquals("Monza", await(slots::get).get(0).getDescription());
        AtomicReference<MRGSGpgSnapshot> loaded = new AtomicReference<>();
        games.loadSavedGame(activity, "slot1", MRGSGpgResolutionPolicy.MOST_RECENTLY_MODIFIED, (s, e) -> loaded.set(s));
        // The loaded slot's bytes must equal the UTF-8 bytes of "lap 3" that were saved.
        assertArrayEquals(save, await(loaded::get).getSnapshotContents().readFully());

        games.recordGameEvent(activity, new PlayerGameEvent("race_finished"));
        // Nothing waits here, so the upload must already be recorded when recordGameEvent returns.
        assertEquals("race_finished", PlayGames.uploadedEvents().get(0).getEventName());
    }
}
