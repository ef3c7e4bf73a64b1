/*
 * Keeps ANRError objects across process restarts using Java serialization, one file per error in
 * an "anrs" folder under the app files directory. saveAnr writes each error under a fresh random
 * UUID name. loadAnrs reads every file back and deletes it whether or not it parsed, so each saved
 * error is returned at most once. Both go through getSaveDirectory, which yields null without a
 * context or when the folder is missing.
 */
package games.my.anrwatchdog;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import games.my.anrwatchdog.errors.ANRError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public final class Dumper {
	//region Private Methods
	/**
	 * Returns the directory for saving ANR error data
	 *
	 * @param create To create the directory if it doesn't exist
	 * @return a directory for saving ANR error data
	 */
	@Nullable
	private static File getSaveDirectory(boolean create, Context context) {
		if (context == null) {
			Log.e(Tags.Dumper, "Failed to get directory for dumped ANRs. Context doesn't exist");
			return null;
		}

		File filesDir = context.getFilesDir();

		String anrDirectoryName = "anrs";
		File anrDirectory = new File(filesDir, anrDirectoryName);
		// Only saving creates the folder; loading passes false, so a missing folder just means
		// nothing has been saved yet.
		if (create && !anrDirectory.exists()) {
			if (!anrDirectory.mkdirs()) {
				Log.e(Tags.Dumper, "Failed to create directory for dumped ANRs");
				return null;
			}
		}

		// Checked again after a possible mkdirs, so the loading path gets null when the folder is
		// absent.
		if (anrDirectory.exists()) {
			Log.d(Tags.Dumper, "ANR Save directory: " + anrDirectory.getAbsolutePath());
			return anrDirectory;
		}

		return null;
	}

	//endregion

	//region Public Methods
	@Nullable
	public static ArrayList<ANRError> loadAnrs(Context context) {
		File anrSaveDirectory = getSaveDirectory(false, context);
		if (anrSaveDirectory == null) {
			return null;
		}

		// Stays null when the folder is empty or unlistable. An empty list comes back only when
		// every file failed to load, so callers must handle both cases.
		ArrayList<ANRError> loadedAnrs = null;
		File[] fileList = anrSaveDirectory.listFiles();
		if (fileList != null && fileList.length != 0) {
			loadedAnrs = new ArrayList<>();
			for (File anrFile : fileList) {
				ANRError loadedError = loadErrorFromFile(anrFile);
				if (loadedError != null) {
					loadedAnrs.add(loadedError);
				}
			}
		}

		return loadedAnrs;
	}

	@Nullable
	private static ANRError loadErrorFromFile(File anrFile) {
		ObjectInputStream inputStream = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(anrFile);
			inputStream = new ObjectInputStream(fileInputStream);
			// A missing class or corrupt data is caught as Throwable below, and the method then
			// returns null.
			return (ANRError) inputStream.readObject();
		} catch (Throwable e) {
			Log.e(Tags.Dumper, "Failed to load anr from dump", e);
		} finally {
			// Closing the ObjectInputStream also closes the file stream; the file stream is closed
			// on its own only when the wrapper was never built.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(Tags.Dumper, "Failed to close output stream", e);
				}
			} else if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					Log.e(Tags.Dumper, "Failed to close file output stream", e);
				}
			}

			// Runs in finally, so even an unreadable dump is removed and is not tried again on the
			// next load.
			if (!anrFile.delete()) {
				Log.e(Tags.Dumper, "Failed to delete ANR file at path " + anrFile.getAbsolutePath());
			}
		}

		return null;
	}

	public static void saveAnr(ANRError error, Context context) {
		File anrSaveDirectory = getSaveDirectory(true, context);
		if (anrSaveDirectory == null) {
			Log.e(Tags.Dumper, "Directory for saving ANRs can't be found, operation canceled");
			return;
		}

		File newFile;

		// Draws random names until one is free, so an existing dump is never overwritten.
		do {
			String filename = UUID.randomUUID().toString();
			newFile = new File(anrSaveDirectory, filename);
		} while (newFile.exists());

		ObjectOutputStream outputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			// False here means the name was taken after the check; the error is then dropped with
			// a log entry.
			if (!newFile.createNewFile()) {
				Log.e(Tags.Dumper, "Failed to create file " + newFile.getAbsolutePath());
				return;
			}

			fileOutputStream = new FileOutputStream(newFile);
			outputStream = new ObjectOutputStream(fileOutputStream);
			outputStream.writeObject(error);
			// Closed here so buffered data is written before the success log; the close in finally
			// then runs again on the already closed stream.
			outputStream.close();
			Log.d(Tags.Dumper, "Saved ANR to " + newFile.getAbsolutePath());
		} catch (IOException e) {
			Log.e(Tags.Dumper, "Failed to save ANR", e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Log.e(Tags.Dumper, "Failed to close output stream", e);
				}
			} else if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					Log.e(Tags.Dumper, "Failed to close file output stream", e);
				}
			}
		}
	}
	//endregion

}
