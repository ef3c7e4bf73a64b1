package games.my.anrwatchdog;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import games.my.anrwatchdog.errors.ANRError;

/**
 * The watchdog thread. While the app is active it posts a tick to the main thread and checks every
 * checkIntervalMs whether it ran. A main thread blocked for warnTimeoutMs is passed to the
 * interceptor, which either asks for more time or lets the ANR be raised to the error handler.
 */
public class WatchDog extends Thread {
	public interface ANRInterceptor {
		/**
		 * @return how many ms more to wait before the ANR is raised, or 0 to raise it now
		 */
		long intercept(long duration);
	}

	public interface ANRErrorHandler {
		void onAppNotResponding(ANRError error, long durationMs);
	}

	private final IAppActivity _appActivity;
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());

	private volatile long _initialTimeoutMs = 5000;
	private volatile long _warnTimeoutMs = 5000;
	private volatile long _checkIntervalMs = 50;
	private volatile String _reportThreadNamePrefix;
	private volatile boolean _killApp;
	private volatile ANRInterceptor _interceptor = duration -> 0;
	private volatile ANRErrorHandler _anrErrorHandler;
	private volatile String _anrContext;
	private volatile boolean _stopped;

	private volatile boolean _tickAnswered = true;
	private final Runnable _ticker = () -> _tickAnswered = true;

	public WatchDog(IAppActivity appActivity) {
		super("|ANR-WatchDog|");
		_appActivity = appActivity;
	}

	public WatchDog setTimes(long initialTimeoutMs, long warnTimeoutMs, long checkIntervalMs) {
		_initialTimeoutMs = initialTimeoutMs;
		_warnTimeoutMs = warnTimeoutMs;
		_checkIntervalMs = checkIntervalMs;
		return this;
	}

	public WatchDog setReportThreadNamePrefix(String prefix) {
		_reportThreadNamePrefix = prefix;
		return this;
	}

	/**
	 * @param killApp true when the error handler ends the process, so the watchdog stops after
	 *                raising one ANR
	 */
	public WatchDog setKillApp(boolean killApp) {
		_killApp = killApp;
		return this;
	}

	public WatchDog setInterceptor(ANRInterceptor interceptor) {
		_interceptor = interceptor != null ? interceptor : duration -> 0;
		return this;
	}

	public WatchDog setAnrErrorHandler(ANRErrorHandler handler) {
		_anrErrorHandler = handler;
		return this;
	}

	/**
	 * What the app was doing, attached to the next ANR raised.
	 */
	public void setAnrContext(String anrInfo) {
		_anrContext = anrInfo;
	}

	@Override
	public void interrupt() {
		// waitForApplicationActive swallows interrupts, so the loop also checks this flag.
		_stopped = true;
		super.interrupt();
	}

	@Override
	public void run() {
		long tickPostedAtNs = 0;
		long raiseAtMs = 0;
		boolean raised = false;

		while (!_stopped) {
			if (_appActivity.isApplicationInactive()) {
				_appActivity.waitForApplicationActive();
				// Time spent in the background is not counted: a new tick starts.
				_tickAnswered = true;
			}
			if (_tickAnswered) {
				_tickAnswered = false;
				tickPostedAtNs = System.nanoTime();
				raiseAtMs = Math.min(_initialTimeoutMs, _warnTimeoutMs);
				raised = false;
				_mainHandler.post(_ticker);
			}

			try {
				Thread.sleep(_checkIntervalMs);
			} catch (InterruptedException e) {
				Log.d(Tags.Watchdog, "Watchdog interrupted");
				return;
			}

			if (_tickAnswered || raised) {
				continue;
			}
			long blockedMs = (System.nanoTime() - tickPostedAtNs) / 1_000_000;
			if (blockedMs < raiseAtMs) {
				continue;
			}

			long extraDelayMs = _interceptor.intercept(blockedMs);
			if (extraDelayMs > 0) {
				raiseAtMs = blockedMs + extraDelayMs;
				continue;
			}

			raised = true;
			ANRError error = new ANRError(
				ErrorDataCollector.CollectData(_reportThreadNamePrefix, false), blockedMs, _anrContext
			);
			ANRErrorHandler handler = _anrErrorHandler;
			if (handler != null) {
				handler.onAppNotResponding(error, blockedMs);
			}
			if (_killApp) {
				return;
			}
		}
	}
}
