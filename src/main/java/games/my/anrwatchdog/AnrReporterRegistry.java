/*
 * Finds IAnrReporter implementations through ServiceLoader on first use and passes each ANR error
 * to those that are active. Both synchronized public methods trigger loading, which happens at
 * most once per registry.
 */
package games.my.anrwatchdog;

import android.util.Log;

import games.my.anrwatchdog.errors.ANRError;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

public class AnrReporterRegistry {
	private boolean _registered;
	private final List<IAnrReporter> _reporters = new ArrayList<>();

	private void registerReporters() {
		if (_registered) {
			return;
		}
		// Set before loading, so a ServiceConfigurationError is not retried on later calls;
		// reporters added before the error stay registered.
		_registered = true;

		try {
			for (var reporter : ServiceLoader.load(IAnrReporter.class)) {
				if (reporter != null) {
					Log.d(Tags.Reporters, "Registered ANR reporter: " + reporter.getClass().getName());
					_reporters.add(reporter);
				}
			}
		} catch (ServiceConfigurationError error) {
			Log.e(Tags.Reporters, "Failed to load ANR reporters", error);
		}
	}

	public synchronized boolean hasActive() {
		registerReporters();
		for (var reporter : _reporters) {
			// isActive is asked on every call, so a reporter may become active after it was
			// loaded.
			if (reporter.isActive()) {
				return true;
			}
		}
		return false;
	}

	public synchronized void report(ANRError error) {
		registerReporters();
		for (var reporter : _reporters) {
			if (reporter.isActive()) {
				reporter.report(error);
			}
		}
	}
}
