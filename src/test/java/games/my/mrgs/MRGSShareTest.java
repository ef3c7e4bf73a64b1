package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.internal.MRGSShareActivityProxy;
import games.my.mrgs.internal.ShareOptionsImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

        Intent proxyIntent = shadowOf(game).getNextStartedActivity();
        assertEquals(MRGSShareActivityProxy.class.getName(), proxyIntent.getComponent().getClassName());
        Activity proxy = Robolectric.buildActivity(MRGSShareActivityProxy.class, proxyIntent).setup().get();
        Intent chooser = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join my team!", shared.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(proxy).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MRGSShareResult.Status.SHARED, result.get().getStatus());
        assertNull(error.get());
        assertTrue(proxy.isFinishing());
    }
}
