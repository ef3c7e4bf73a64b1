package games.my.anrwatchdog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import games.my.anrwatchdog.errors.ANRError;

import java.util.ArrayList;

/**
 * Static entry point holding the watchdog, the context and the reporter registry.
 */
public final class Controller {
	//region Private Properties
	@SuppressLint("StaticFieldLeak")
	private static Context _context;
	private static WatchDog _watchDog;

	// Registry of the ANR reporters loaded through ServiceLoader
	private static AnrReporterRegistry _registry = new AnrReporterRegistry();
	//endregion

	//region Public Methods
	public static void anrOnNextRun() {
		// Uses the context from setContext, so that must be called first.
		ANRWatchdogInitializerTest.causeAnrOnNextStart(_context);
	}

	public static long causeAnr() {
		Log.d(Tags.Controller, "Causing ANR");
		// Returned so callers know how long the main thread is held.
		long anrDuration = 9500L;

		// Posted rather than run inline, so the caller returns at once even on the main thread.
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				// Block the main thread to cause an ANR
				Thread.sleep(anrDuration);
			} catch (InterruptedException e) {
				Log.e(Tags.Controller, "Can't cause ANR", e);
			}
		});

		return anrDuration;
	}

	/**
	 * WatchDog Controls
	 */
	public static void disableWatchDog() {
		if (_watchDog != null) {
			Log.d(Tags.Controller, "Watchdog stopped");
			// The field is cleared so the next enableWatchDog creates a new thread.
			_watchDog.interrupt();
			_watchDog = null;
		}
	}

	public static void enableWatchDog() {
		// Defaults: the ANR is raised after 4500 ms, and the extra wait after a warning is 4500 -
		// 3500 = 1000 ms.
		var initialTimeoutMs = 4500L;
		var warnTimeoutMs = 3500L;
		// interval between checks for an ANR state
		var checkIntervalMs = 50L;
		// No-op handler. OnANR returns false, so with the dumper off, errors go to the reporters.
		IANRHandler anrHandler = new IANRHandler(){
			@Override
			public boolean OnANR(long duration) {
				return false;
			}

			@Override
			public void OnWarnANR() {

			}
		};

		enableWatchDog(
			false, initialTimeoutMs, warnTimeoutMs,
			checkIntervalMs, anrHandler
		);
	}

	public static WatchDog getWatchDog() {
		return _watchDog;
	}

	public static boolean reportSavedAnrs() {
		// Saved files stay on disk until an active reporter exists, since loading deletes them.
		if (!_registry.hasActive()) {
			Log.d(Tags.Controller,
				"No active ANR reporters are available yet."
				+ "No saved ANRs will be reported.");
			return false;
		}

		Log.d(Tags.Controller, "Loading previous ANRs if any.");
		var loadedErrors = Dumper.loadAnrs(_context);
		// loadAnrs returns null when the directory is missing or holds no files.
		int loadedErrorsCount = loadedErrors != null ? loadedErrors.size() : 0;
		Log.d(Tags.Controller, "Loaded " + Integer.toString(loadedErrorsCount) + " errors.");
		if (loadedErrorsCount > 0) {
			for (var loadedError : loadedErrors) {
				_registry.report(loadedError);
				Log.d(Tags.Controller, "ANR registered from the last session", loadedError);
			}
		}

		return true;
	}

	public static void setAnrContext(String anrInfo) {
		// A local copy, so a concurrent disableWatchDog cannot null the field between the check
		// and the call.
		WatchDog watchDog = _watchDog;
		if (watchDog != null) {
			watchDog.setAnrContext(anrInfo);
		}
	}

	/**
	 * Setups the method of catching ANR errors.
	 *
	 * @param context - application context for dumps saving
	 */
	public static void setContext(Context context) {
		_context = context;
	}

	public static void startActivityLifecycleListener() {
		Log.d(Tags.Controller, "startActivityLifecycleListener");
		try {
			AppLifecycleListener.instance().setApplicationActive(true);
		} catch (Exception error) {
			Log.w(Tags.Controller, "The call startActivityLifecycleListener() failed ", error);
		}
	}

	/**
	 * @param useDefaultDumper  true - the ANR is saved and the process is killed, false - the ANR is passed to the reporters
	 * @param initialTimeoutMs  how long the main thread may be blocked before the ANR is raised
	 * @param warnTimeoutMs     subtracted from initialTimeoutMs to get the extra wait after a warning
	 * @param checkIntervalMs   delay between checking for ANR
	 * @param anrHandler        handler from the application
	 */
	public static void enableWatchDog(
		final boolean useDefaultDumper, long initialTimeoutMs, long warnTimeoutMs,
		long checkIntervalMs, final IANRHandler anrHandler
	) {
		// Repeated calls reuse the existing watchdog and only replace its settings.
		if (_watchDog == null) {
			Log.d(Tags.Controller, "Initializing and starting WatchDog");
			_watchDog = new WatchDog(AppLifecycleListener.instance());
		} else {
			Log.w(Tags.Controller, "Watchdog is already running. Will just setup the new params.");
		}

		_watchDog
			.setTimes(initialTimeoutMs, warnTimeoutMs, checkIntervalMs)
			.setReportThreadNamePrefix("UnityMain")
			.setKillApp(useDefaultDumper)
			.setInterceptor(duration -> {
				Log.d(Tags.Controller, "ANR interceptor duration: " + duration);

				Log.d(Tags.Controller, "ANR interceptor initial timeout: " + initialTimeoutMs);

				// At or past the initial timeout this returns 0. Earlier, it warns and returns
				// initialTimeoutMs - warnTimeoutMs, e.g. 4500 - 3500 = 1000 ms.
				if (duration >= initialTimeoutMs) {
					return 0L;
				}

				anrHandler.OnWarnANR();
				long finalAnrDelay = initialTimeoutMs - warnTimeoutMs;
				Log.w(
					Tags.Controller, "Possible ANR. Waiting " + finalAnrDelay
					+ " ms more before the crash."
				);
				return finalAnrDelay;
			})
			.setAnrErrorHandler((ANRError anrError, long anrDurationMs) -> {
				Log.e(Tags.Controller, "App is not responding", anrError);

				// A true result from the app handler consumes the ANR, so nothing is saved or
				// reported.
				if (anrHandler.OnANR(anrDurationMs)) {
					return;
				}

				if (useDefaultDumper) {
					// Saved before the process is killed, so the next start can load and report
					// it.
					Dumper.saveAnr(anrError, _context);
					Log.w(Tags.Controller, "Killing the process");
					Process.killProcess(Process.myPid());
					Log.w(Tags.Controller, "Exiting the application");
					System.exit(0);
				} else {
					_registry.report(anrError);
				}
			});

		// The thread is started only on the first enable.
		if (!_watchDog.isAlive()) {
			_watchDog.start();
		}
	}
	//endregion
}
