/*
 * Runs once at process start through the AndroidX Startup framework: it hands the context to
 * Controller, marks the app as active, then enables the watchdog with the default timeouts from
 * Controller.enableWatchDog().
 */
package games.my.anrwatchdog;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * Starts the ANR watchdog during app startup.
 */
public class ANRWatchdogInitializer implements Initializer<Void> {
	@NonNull
	@Override
	public Void create(@NonNull Context context) {
		Log.d(Tags.Controller, "Initializing ANR WatchDog on startup");
		Controller.setContext(context);
		AppLifecycleListener.instance().setApplicationActive(true);
		Controller.enableWatchDog();

		return null;
	}

	@NonNull
	@Override
	public List<Class<? extends Initializer<?>>> dependencies() {
		// No prerequisites are declared; ANRWatchdogInitializerTest names this class as its own
		// dependency so that it runs after it.
		return Collections.emptyList();
	}
}
