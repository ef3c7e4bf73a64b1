/*
 * Forces an ANR on demand for testing. causeAnrOnNextStart leaves an empty marker file in the
 * cache directory. On the next launch, create deletes that file on a background thread and, only
 * if a file was actually removed, posts a 15-second sleep to the main looper. Because dependencies
 * lists ANRWatchdogInitializer, the watchdog is already enabled when the block begins. The marker
 * is consumed when it is detected, so one call arms a single blocked start.
 */
package games.my.anrwatchdog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Initializer that can force an ANR on the next app start.
 */
public class ANRWatchdogInitializerTest implements Initializer<ANRWatchdogInitializerTest> {

	/**
	 * Marker name inside getCacheDir(); only the file's presence matters, and its content is never
	 * read.
	 */
	private static final String controlFileName = "anr_on_start";
	/**
	 * Bound to the main looper; it is used both to deliver the delete result and to post the
	 * blocking sleep.
	 */
	private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	/**
	 * Creates a control file so that the next app start
	 * blocks the main thread and makes the app not respond.
	 */
	public static void causeAnrOnNextStart(@NonNull Context context) {
		File anrFile = new File(context.getCacheDir(), controlFileName);
		Log.d(Tags.Controller, anrFile.getAbsolutePath());

		// Already armed, so an existing marker is left as it is.
		if (anrFile.exists()) {
			return;
		}

		try {
			// createNewFile returns false if the file appeared after the exists check; nothing is
			// logged in that case, but the marker is still in place.
			if (anrFile.createNewFile()) {
				Log.d(Tags.Controller, "File " + anrFile.getAbsolutePath() + " created."
						+ "The app should get an ANR error on the next start.");
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void deleteFileIfExistsAsync(
		Context context, String fileName, Consumer<Boolean> onDeleteCallback
	) {
		// The file work runs off the main thread, and only the callback is sent back through
		// mainThreadHandler.
		new Thread(() -> {
			File fileToDelete = new File(context.getCacheDir(), fileName);
			Log.d(Tags.Controller, fileToDelete.getAbsolutePath());
			boolean fileExists = fileToDelete.exists();
			// False both when the file is missing and when delete fails, so the callback gets true
			// only after a real removal.
			boolean isDeleted = fileExists
					? fileToDelete.delete()
					: fileExists;

			mainThreadHandler.post(() -> onDeleteCallback.accept(isDeleted));
		}).start();
	}

	@NonNull
	@Override
	public List<Class<? extends Initializer<?>>> dependencies() {
		return Collections.singletonList(ANRWatchdogInitializer.class);
	}

	@NonNull
	@Override
	public ANRWatchdogInitializerTest create(@NonNull Context context) {
		Log.d(Tags.Controller, "Checking if we should ANR on start?");
		deleteFileIfExistsAsync(context, controlFileName, fileDeleted -> {
			if (!fileDeleted) {
				return;
			}

			Log.d(Tags.Controller, "Twinkle twinkle little star...");
			// Posted again rather than run inline, so the sleep happens in a later main-looper
			// message.
			mainThreadHandler.post(() -> {
				try {
					// 15000 ms is well beyond the 4500 ms initial timeout that the default
					// enableWatchDog() sets.
					int desirableTimeout = 15000;

					// This is enough to trigger an ANR error
					Thread.sleep(desirableTimeout);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			});
		});

		return this;
	}
}
