// Stand-in for the game's launcher activity: the game engine (Unity) and its scripts are not here.
// It makes only the calls that the game's scripts make into the project's code.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import games.my.anrwatchdog.Controller;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ANRs that the watchdog's dumper saved in an earlier run go to the reporters.
        Controller.reportSavedAnrs();
        // The services SDK's start.
        // The ad SDK's start.
    }
}
