package com.evratec.TurboTeam;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import games.my.anrwatchdog.Controller;

/**
 * The app's start under Robolectric (README): the Application, providers and initializers from the
 * manifest, then the launcher activity; what the app logs is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @BeforeClass
    public static void printLogs() {
        ShadowLog.stream = System.out;
    }

    @Test
    public void startsTheLauncherActivity() throws Exception {
        Activity activity = AppHost.start();

        assertTrue(!activity.isFinishing());
        assertTrue(Controller.getWatchDog().isAlive());
    }
}
