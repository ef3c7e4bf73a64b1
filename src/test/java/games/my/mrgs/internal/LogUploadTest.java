/*
 * Seeds a log file from an earlier run in the app's mrgs_logs directory, marks the project as a
 * test project in the backend config, then starts the app. The file must exist before start. The
 * test waits for a LogToServer call whose log field holds the seeded text, then for the file to be
 * removed.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evratec.TurboTeam.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import games.my.mrgs.backend.ServicesBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The log of an earlier run is sent once the server says the project is a test project, and
 * deleted once the server has it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    @Test
    public void earlierLogIsSent() throws Exception {
        File logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrgs_logs");
        // mkdirs lets the write succeed on a fresh files directory; its result is ignored because
        // the directory may already exist.
        logs.mkdirs();
        File earlier = new File(logs, "log_1.txt");
        Files.write(earlier.toPath(), "an earlier run\n".getBytes(StandardCharsets.UTF_8));
        ServicesBackend.start().setConfig(new JSONObject().put("testProject", true));
        AppHost.start();

        ServicesBackend.Received upload = Backend.await("/pub/api.php", "LogToServer", 60000);
        assertTrue(new JSONObject(upload.body).getString("log").contains("an earlier run"));
        Backend.await(r -> !earlier.exists(), 10000);
        assertFalse(earlier.exists());
    }
}
