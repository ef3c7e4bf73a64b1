/*
 * Drives the share flow by hand. The SDK's share call starts the proxy activity, the test builds
 * that activity from the captured intent, reads the chooser it starts for a result, and feeds a
 * result back so the game's callback fires. The second test clears a static field of ShareUtils
 * between these steps, so the proxy runs as it would in a freshly started process.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.internal.MRGSShareActivityProxy;
import games.my.mrgs.internal.ShareOptionsImpl;
import games.my.mrgs.internal.utils.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sharing opens the system's chooser through MRGSShareActivityProxy, and the chooser's result
 * reaches the game's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSShareTest {

    @Test
    public void shareOpensTheChooserAndReportsTheResult() throws Exception {
        Activity game = AppHost.start();
        MRGSShareOptions options = new ShareOptionsImpl.BuilderImpl()
            .setTitle("Invite").setText("Join my team!").build();
        AtomicReference<MRGSShareResult> result = new AtomicReference<>();
        AtomicReference<MRGSError> error = new AtomicReference<>();

        MRGSApplication.getInstance().share(game, options, (shareResult, shareError) -> {
            result.set(shareResult);
            error.set(shareError);
        });

        // Robolectric does not launch started activities itself, so the proxy runs only once the
        // test builds it from this intent.
        Intent proxyIntent = shadowOf(game).getNextStartedActivity();
        assertEquals(MRGSShareActivityProxy.class.getName(), proxyIntent.getComponent().getClassName());
        Activity proxy = Robolectric.buildActivity(MRGSShareActivityProxy.class, proxyIntent).setup().get();
        // The proxy starts the chooser for a result; the send intent it wraps sits in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join my team!", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Delivers RESULT_OK with no data to the proxy. Idling the main looper then runs whatever
        // was posted, so the callback fills both references before the asserts.
        shadowOf(proxy).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MRGSShareResult.Status.SHARED, result.get().getStatus());
        assertNull(error.get());
        // After handing on the result, the proxy is expected to finish itself.
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void aFileIsSharedWhenTheProxyStartsInANewProcess() throws Exception {
        Activity game = AppHost.start();
        String shot = new File(game.getFilesDir(), "shot.png").getPath();
        MRGSApplication.getInstance().share(game, new ShareOptionsImpl.BuilderImpl()
            .setFiles(Collections.singletonList(shot)).build());
        Intent proxyIntent = shadowOf(game).getNextStartedActivity();
        // A new process has not looked up the FileProvider's authority yet.
        Field authority = ShareUtils.class.getDeclaredField("fileProviderAuthority");
        // The reflective write clears the static, so the proxy must look the authority up again
        // when it turns the file path into a URI.
        authority.setAccessible(true);
        authority.set(null, null);

        Activity proxy = Robolectric.buildActivity(MRGSShareActivityProxy.class, proxyIntent).setup().get();
        Intent chooser = shadowOf(proxy).getNextStartedActivityForResult().intent;
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A non-null stream extra shows the file path still became a shareable URI after the
        // authority was cleared.
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(proxy).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
