/*
 * Checks that opening a legal link through the GDPR module starts the module's web view activity,
 * and that this activity, built from the started intent, loads exactly the given URL and shows the
 * given title in its action bar. The link is the host's terms link with "en" appended, so the test
 * follows whichever host the running service has.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGService;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A legal link opens in the module's in-app web view, under a toolbar with the given title.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprLegalLinkTest {
    @Test
    public void linkOpensInTheWebView() throws Exception {
        Activity game = AppHost.start();
        // The terms URL is read from the live service's host rather than written out, so the
        // loaded-URL check holds for any configured host; the cast needs getInstance to return an
        // MRGServiceImpl.
        String terms = ((MRGServiceImpl) MRGService.getInstance()).getHost().getGdprTermsLink() + "en";

        MRGSGDPR.getInstance().openLinkInWebView(game, "Terms", terms);

        // Robolectric records the intent instead of launching the activity, so the screen is built
        // by hand from that same intent; setup() takes it through create, start and resume so the
        // web view and action bar exist.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MRGSWebViewActivity.class.getName(), started.getComponent().getClassName());
        MRGSWebViewActivity screen = Robolectric.buildActivity(MRGSWebViewActivity.class, started).setup().get();
        WebView page = screen.findViewById(games.my.mrgs.gdpr.R.id.web_view);
        assertEquals(terms, shadowOf(page).getLastLoadedUrl());
        assertEquals("Terms", screen.getSupportActionBar().getTitle().toString());
    }
}
