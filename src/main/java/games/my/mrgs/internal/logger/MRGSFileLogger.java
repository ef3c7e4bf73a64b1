/*
 * newInstance makes the log directory, names this run's file after the current time and deletes
 * the oldest earlier files. log formats each line on the caller's thread and appends it from a
 * single background thread, which keeps lines in call order. Once sending is enabled,
 * getFirstCompletedLog and deleteLogFile let a caller fetch the oldest earlier log and then remove
 * it.
 */
package games.my.mrgs.internal.logger;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes the log of each run to its own file in filesDir/mrgs_logs. The files of earlier runs are
 * the completed logs; the oldest go when more than MAX_FILES are kept, and a file stops growing at
 * MAX_FILE_SIZE.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSFileLogger implements MRGSLogger {

    private static final String DIRECTORY = "mrgs_logs";
    private static final int MAX_FILES = 5;
    private static final long MAX_FILE_SIZE = 512 * 1024;

    @NonNull
    private final File directory;
    @NonNull
    private final File current;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private volatile boolean sendingEnabled = false;

    private MRGSFileLogger(@NonNull File directory) {
        this.directory = directory;
        this.current = new File(directory, "log_" + System.currentTimeMillis() + ".txt");
    }

    @NonNull
    public static MRGSLogger newInstance(@NonNull Context context) {
        File directory = new File(context.getFilesDir(), DIRECTORY);
        //noinspection ResultOfMethodCallIgnored
        directory.mkdirs();
        MRGSFileLogger logger = new MRGSFileLogger(directory);
        File[] logs = logger.completedLogs();
        // Keeps MAX_FILES - 1 earlier logs so that, with the current file, there are MAX_FILES.
        // With 7 earlier logs the loop deletes the 3 oldest; with 4 or fewer it doesn't run.
        for (int i = 0; i < logs.length - (MAX_FILES - 1); i++) {
            //noinspection ResultOfMethodCallIgnored
            logs[i].delete();
        }
        return logger;
    }

    @Override
    public void log(@NonNull String message) {
        final String line;
        // SimpleDateFormat keeps internal state and is not thread-safe, so callers on different
        // threads share it under this lock.
        synchronized (timeFormat) {
            line = timeFormat.format(new Date()) + " " + message + "\n";
        }
        writer.execute(() -> {
            // The size is checked before writing, so the limit is approximate: a file at 524287
            // bytes still takes the next whole line. A file not yet created has length 0, and
            // FileWriter creates it.
            if (current.length() >= MAX_FILE_SIZE) {
                return;
            }
            try (Writer out = new FileWriter(current, true)) {
                out.write(line);
            } catch (IOException e) {
                Log.e("MRGService", "MRGSFileLogger couldn't write the log: " + e);
            }
        });
    }

    @Override
    public void setSendingEnabled(boolean enabled) {
        sendingEnabled = enabled;
    }

    @Nullable
    @Override
    public File getFirstCompletedLog() {
        // While sending is disabled nothing is offered, even when earlier logs exist.
        if (!sendingEnabled) {
            return null;
        }
        File[] logs = completedLogs();
        return logs.length > 0 ? logs[0] : null;
    }

    @Override
    public boolean deleteLogFile(@NonNull String name) {
        return new File(directory, name).delete();
    }

    /**
     * The logs of earlier runs, oldest first.
     */
    @NonNull
    private File[] completedLogs() {
        File[] logs = directory.listFiles(file -> file.isFile() && !file.equals(current));
        if (logs == null) {
            return new File[0];
        }
        // Names are "log_" plus the time in milliseconds, so sorting by name puts the oldest first
        // as long as the numbers have the same count of digits.
        Arrays.sort(logs, (first, second) -> first.getName().compareTo(second.getName()));
        return logs;
    }
}
