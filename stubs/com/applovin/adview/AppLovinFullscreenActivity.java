// Stand-in for the AppLovin SDK's fullscreen ad screen (com.applovin.adview.AppLovinFullscreenActivity): it shows the
// ad that MaxAdServer was asked to show in the SDK's ad view; shown once resumed, hidden when the user closes it.
package com.applovin.adview;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.impl.adview.b;
import com.applovin.mediation.MaxAdServer;

public class AppLovinFullscreenActivity extends Activity {
    private MaxAdServer.Showing showing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = MaxAdServer.showing(getIntent().getStringExtra(MaxAdServer.EXTRA_AD_UNIT));
        setContentView(new b(this, showing.creative()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        showing.displayed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showing.hidden();
    }
}
