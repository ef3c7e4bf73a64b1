/*
 * Tracks whether the process is in the foreground by observing ProcessLifecycleOwner, and lets
 * another thread block until it is. onStart and onStop set a flag, setApplicationActive wakes
 * every waiter on notifyMutex, and waitForApplicationActive loops on that mutex until the flag is
 * true. One instance is created on the first instance() call and registered as an observer on the
 * main thread.
 */
package games.my.anrwatchdog;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AppLifecycleListener implements DefaultLifecycleObserver, IAppActivity {
	private final Object notifyMutex = new Object();
	/**
	 * Starts false, so the app counts as inactive until onStart or an explicit
	 * setApplicationActive(true).
	 */
	private boolean mApplicationActive;
	private static AppLifecycleListener _instance;

	public static AppLifecycleListener instance() {
		if (_instance == null) {
			_instance = new AppLifecycleListener();
			Log.d(Tags.LifecycleListener, "Created lifecycle listener");
			Looper mainLooper = Looper.getMainLooper();
			Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();

			// The observer is added on the main thread. From any other thread the registration is
			// posted there, and the caller blocks on the FutureTask until it has run.
			if (mainLooper.isCurrentThread()) {
				lifecycle.addObserver(_instance);
			} else {
				FutureTask<Void> addObserverTask = new FutureTask<>(() -> {
					lifecycle.addObserver(_instance);
					return null;
				});
				new Handler(mainLooper).post(addObserverTask);
				try {
					addObserverTask.get();
				} catch (InterruptedException | ExecutionException e) {
					// An interruption, or an exception thrown by addObserver, is rethrown
					// unchecked.
					throw new RuntimeException(e);
				}
			}
			Log.d(Tags.LifecycleListener, "Added lifecycle listener");
		}

		return _instance;
	}

	@Override
	public boolean isApplicationInactive() {
		return !mApplicationActive;
	}

	@Override
	public void onStart(@NonNull LifecycleOwner owner) {
		setApplicationActive(true);
	}

	@Override
	public void onStop(@NonNull LifecycleOwner owner) {
		setApplicationActive(false);
	}

	public void setApplicationActive(boolean active) {
		Log.d(Tags.LifecycleListener, "Set app active: " + active);
		// The flag is written outside the lock; notifyAll still takes notifyMutex because
		// Object.notifyAll requires holding its monitor.
		mApplicationActive = active;
		synchronized (notifyMutex) {
			notifyMutex.notifyAll();
		}
	}

	@Override
	public void waitForApplicationActive() {
		synchronized (notifyMutex) {
			// The flag is checked again after each wake-up, so a spurious wake-up or a notify for
			// false goes back to waiting.
			while(isApplicationInactive()) {
				try {
					Log.d(Tags.LifecycleListener, "waitForActiveApplication started");
					notifyMutex.wait();
					Log.d(Tags.LifecycleListener, "waitForActiveApplication ended");
				} catch (InterruptedException e) {
					// Interruption is only logged and the wait resumes; the method returns only
					// once the app is active.
					Log.w(Tags.LifecycleListener, "Failed to wait for application activation", e);
				}
			}
		}
	}
}
