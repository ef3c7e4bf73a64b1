/*
 * Exercises the notification center once it is initialized. A group and a channel inside it are
 * created, the channel is read back with its group and importance, then deleted. Notification
 * types are then switched off by number: type 2 refuses local notifications while type 3 stays on.
 * Type 3 then refuses remote ones, and enabling with 0 turns both back on.
 */
package games.my.mrgs.notifications.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSPushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

/**
 * Channels in their groups are created, read back and deleted; disabling local notifications
 * refuses new ones and leaves remote ones on, until they are enabled again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsAndTypesTest {
    @Test
    public void channelsGroupsAndTypes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppHost.start();
        // The center's calls need initialization to have finished, so the test waits for it first.
        LocalNotificationsTest.await(NotificationCenterImpl::isInitialized);
        MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();

        center.createNotificationChannelGroup(app, new MRGSNotificationChannelGroup("rewards", "Rewards"));
        // 4 is the importance, expected back unchanged when the channel is read.
        MRGSNotificationChannel channel = new MRGSNotificationChannel("daily", "Daily", 4);
        channel.setGroup("rewards");
        channel.setDescription("Daily reward");
        center.createNotificationChannel(app, channel);
        assertTrue(center.isNotificationGroupExists(app, "rewards"));
        // Calling get() on an empty match throws, so a channel that was never created fails the
        // test here.
        MRGSNotificationChannel read = center.getNotificationChannels(app).stream()
                .filter(c -> c.getId().equals("daily")).findFirst().get();
        assertEquals("rewards", read.getGroup());
        assertEquals(4, read.getImportance());
        center.deleteNotificationChannel(app, "daily");
        assertFalse(center.isNotificationChannelExists(app, "daily"));

        // Once type 2 is disabled, makeLocal returns null for a new local notification, while type
        // 3 still reads as enabled.
        center.disableNotifications(2);
        assertFalse(center.isNotificationsEnabled(2));
        assertTrue(center.isNotificationsEnabled(3));
        assertNull(NotificationHelper.makeLocal(app, NotificationUtils.newLocalNotificationIntent(app,
                MRGSPushNotification.create("refused", 7, new Date()))));

        center.disableNotifications(3);
        assertNull(NotificationHelper.makeRemote(app, Collections.singletonMap("aps", "{\"alert\":\"hi\"}")));
        // Enabling with 0 turns types 2 and 3 back on, as the last assertion checks.
        center.enableNotifications(0);
        assertTrue(center.isNotificationsEnabled(2) && center.isNotificationsEnabled(3));
    }
}
