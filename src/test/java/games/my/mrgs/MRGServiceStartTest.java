package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.internal.MRGSModules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The services SDK starts from the launcher activity with the settings of MRGService.xml, and
 * creates and initialises each module of MRGSModules whose class is in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGServiceStartTest {

    @Test
    public void launcherStartsTheSdkAndItsModules() throws Exception {
        ShadowLog.setLoggable("MRGService", Log.DEBUG);

        AppHost.start();

        assertTrue(MRGService.getInstance().isInitialized());
        assertTrue(MRGService.getInstance().isAppActive());
        assertEquals("4103", MRGSApplication.getInstance().getAppId());
        // crashReports="true" in MRGService.xml's options
        assertTrue(MRGService.getInstance().isCrashReportEnabled());

        List<String> present = new ArrayList<>();
        for (MRGSModules module : MRGSModules.values()) {
            try {
                Class.forName(module.fullName());
                present.add(module.moduleName);
            } catch (ClassNotFoundException absent) {
                // skipped by the SDK as well
            }
        }
        assertTrue(!present.isEmpty());
        for (String module : present) {
            assertTrue(module, ShadowLog.getLogsForTag("MRGService").stream()
                .anyMatch(log -> log.msg.startsWith("Module " + module + " (") && log.msg.endsWith(") was initialised")));
        }
    }
}
