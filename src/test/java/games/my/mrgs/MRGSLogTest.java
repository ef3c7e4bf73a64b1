/*
 * Logs one error through the SDK, then checks two places: Robolectric's captured console log under
 * the MRGService tag, and the files in the app's mrgs_logs directory. The console check runs at
 * once, while the file check polls until some file holds the message.
 */
package games.my.mrgs;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evratec.TurboTeam.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * What the SDK logs goes through MRGSLogImpl to the console and to the run's log file.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSLogTest {

    /**
     * Reads each file whole as text in the platform charset and stops at the first match;
     * listFiles gives null for a missing directory, which counts as no match.
     */
    private static boolean logFilesContain(File directory, String text) throws Exception {
        File[] logs = directory.listFiles();
        if (logs != null) {
            for (File log : logs) {
                if (new String(Files.readAllBytes(log.toPath())).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void errorsReachTheConsoleAndTheLogFile() throws Exception {
        AppHost.start();

        MRGSLog.error("level 3 failed to load");

        assertTrue(ShadowLog.getLogsForTag("MRGService").stream()
            .anyMatch(log -> log.msg.equals("level 3 failed to load")));
        Context context = RuntimeEnvironment.getApplication();
        File directory = new File(context.getFilesDir(), "mrgs_logs");
        boolean written = false;
        // Up to 100 tries of 20 ms, about two seconds, before the final assertion fails.
        for (int i = 0; i < 100 && !written; i++) {
            Thread.sleep(20);
            written = logFilesContain(directory, "level 3 failed to load");
        }
        assertTrue(written);
    }
}
