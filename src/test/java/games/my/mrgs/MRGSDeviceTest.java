/*
 * Checks MRGSDevice's answers against Robolectric's Build and Locale values, along with its
 * asynchronous OpenUDID lookup. openUdid asks for the id through a callback and polls up to 200
 * times at 20 ms each. It drains the main looper on every poll and gives up after about four
 * seconds, returning null. The first test compares the id across OpenUDIDRestart.restart. The
 * second registers another package's unbindable service for the OpenUDID action and checks that an
 * id still arrives.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.internal.identifier.OpenUDIDRestart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * MRGSDevice answers what the device is, and its OpenUDID stays the same when the app starts
 * again (the advertising-id stand-ins give no id, so the id is made on the device and kept).
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSDeviceTest {

    private static String openUdid(Runnable idle) throws InterruptedException {
        AtomicReference<String> id = new AtomicReference<>();
        MRGSDevice.getInstance().getOpenUDID(id::set);
        // The loop ends as soon as the callback has set a value.
        for (int i = 0; i < 200 && id.get() == null; i++) {
            Thread.sleep(20);
            idle.run();
        }
        return id.get();
    }

    @Test
    public void deviceInfoAndAnOpenUdidThatSurvivesARestart() throws Exception {
        AppHost.start();
        MRGSDevice device = MRGSDevice.getInstance();

        assertEquals(Build.MODEL, device.getModel());
        assertEquals(Build.VERSION.RELEASE, device.getSystemVersion());
        assertEquals(Locale.getDefault().getLanguage(), device.getLanguage());
        assertEquals(Locale.getDefault().getCountry(), device.getCountry());
        assertFalse(device.getScreenWidth() <= 0 || device.getScreenHeight() <= 0);

        Runnable idle = () -> shadowOf(Looper.getMainLooper()).idle();
        String first = openUdid(idle);
        assertNotNull(first);
        assertFalse(first.isEmpty());

        OpenUDIDRestart.restart();
        assertEquals(first, openUdid(idle));
    }

    @Test
    public void anOpenUdidServiceThatCannotBeBoundDoesNotHoldTheId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName other = new ComponentName("com.other.game", "com.other.game.OpenUdidService");
        // The service is added, matched to the OpenUDID action and given the permission, so the
        // lookup can find it but cannot bind it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForService(other, new IntentFilter("games.my.mrgs.intent.action.OPEN_UDID"));
        shadowOf(app).grantPermissions(app.getPackageName() + ".permission.OPEN_UDID");
        shadowOf(app).declareComponentUnbindable(other);
        // Restarting before the app starts makes the lookup run again with the other service
        // visible.
        OpenUDIDRestart.restart();
        AppHost.start();

        assertNotNull(openUdid(() -> shadowOf(Looper.getMainLooper()).idle()));
    }
}
