/*
 * Runs the Custom Tab side of the login. On first creation it builds a login controller from the
 * intent's parameter bundle and opens the controller's URL in a Custom Tab, started for a result.
 * After recreation it rebuilds the controller from saved state instead. Redirects that arrive as
 * VIEW intents, at creation or later through onNewIntent, go to the controller, and a canceled tab
 * result becomes a delayed cancel-and-finish.
 */
package games.my.mrgs.authentication.mygames.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.internal.CustomTab;
import games.my.mrgs.authentication.internal.WebViewController;
import games.my.mrgs.authentication.internal.WebViewInterface;

public class CustomTabMainActivity extends Activity implements WebViewInterface {

    /**
     * Delay in milliseconds before a canceled tab result is reported; a redirect arriving through
     * onNewIntent within it removes the pending cancel.
     */
    private static final long POSTPONE_TIME_DEFAULT = 100;
    private static final int REQUEST_CODE = 1894;

    public static final String EXTRA_PARAMS = CustomTabMainActivity.class.getSimpleName() + ".extra_params";
    public static final String EXTRA_CHROME_PACKAGE = CustomTabMainActivity.class.getSimpleName() + ".extra_chromePackage";

    private WebViewController webViewController;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable postponedDismiss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MRGSLog.vp("MRGSMyGames CustomTabMainActivity onCreate " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored instances only rebuild the controller, keeping its saved state value, and do
        // not open a second tab.
        if (savedInstanceState != null) {
            webViewController = createController(savedInstanceState);
        } else {
            final Bundle extras = getIntent().getBundleExtra(EXTRA_PARAMS);
            webViewController = createController(extras);
            final String chromePackage = extras.getString(EXTRA_CHROME_PACKAGE);
            (new CustomTab(webViewController.getUrl(), chromePackage)).openCustomTabForResult(this, REQUEST_CODE);
        }

        // Covers the case where the activity is created by the redirect's VIEW intent itself.
        tryHandleLogin(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        MRGSLog.vp("MRGSMyGames CustomTabMainActivity onNewIntent " + intent);
        // A redirect arriving after the tab closed wins over the cancel scheduled in
        // onActivityResult.
        if (postponedDismiss != null) {
            handler.removeCallbacks(postponedDismiss);
            postponedDismiss = null;
        }
        super.onNewIntent(intent);
        tryHandleLogin(intent);
    }

    private void tryHandleLogin(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final String intentData = intent.getDataString();
            MRGSLog.vp("MRGSMyGames CustomTabMainActivity tryHandleLogin " + intentData);
            webViewController.shouldOverrideUrlLoading(intentData);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; dismiss then reports a cancel to the login callback.
        super.onBackPressed();
        webViewController.dismiss();
    }

    private WebViewController createController(Bundle args) {
        return new MyGamesLoginController(this, args);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webViewController.saveStateToBundle(outState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a canceled result from the tab opened in onCreate schedules the cancel; after the
        // delay the controller reports it and the activity finishes.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            postponedDismiss = new Runnable() {
                @Override
                public void run() {
                    MRGSLog.vp("MRGSMyGames CustomTabMainActivity onActivityResult with resultCode: " + requestCode);
                    webViewController.dismiss();
                    dismiss();
                }
            };
            handler.postDelayed(postponedDismiss, POSTPONE_TIME_DEFAULT);
        }
    }

    @Override
    public void dismiss() {
        // Skips finish when the activity is already finishing, e.g. after back was pressed.
        if (!isFinishing()) {
            finish();
        }
    }
}
