package games.my.mrgs.internal;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.SystemClock;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;

import java.util.Date;

/**
 * Менеджер, отвечающий за сохранение дельты времени между монотонным таймером
 * и временем с сервера MRGS. После перезагрузки устройства используется резервная дельта
 * относительно системного времени.
 */
public final class ServerTimeManager extends ContextWrapper {
    /**
     * Допустимое расхождение (в секундах) между сохраненным и текущим временем загрузки устройства.
     * <p/>
     * Время загрузки вычисляется как разница между астрономическим временем и монотонным таймером.
     * Сравнивая сохраненное значение с текущим, можно узнать, перезагружалось ли устройство
     * между запусками.
     */
    private static final long BOOT_TIME_DETECTION_ALLOWANCE = 5; // seconds

    /**
     * Ключ, по которому сохраняется дельта в секундах между временем сервера
     * и {@link SystemClock#elapsedRealtime()}.
     */
    private static final String REALTIME_DELTA_KEY = "realtime";

    /**
     * Ключ, по которому сохраняется время загрузки ядра, вычисленное как
     * {@code System.currentTimeMillis() - SystemClock.elapsedRealtime()}.
     */
    private static final String BOOT_TIME_KEY = "boot";

    /**
     * Ключ, по которому сохраняется резервное значение дельты, равное
     * {@code serverTime - System.currentTimeMillis()}.
     */
    private static final String BACKUP_DELTA_KEY = "wall";

    private static final String CACHED_DELTA_PREFS = "mrgs_server_time_delta";

    private static ServerTimeManager INSTANCE;

    /**
     * При прочтении этого значения потоки не синхронизируются, поэтому может быть
     * другое значение, если оно одновременно меняется в другом потоке.
     */
    private volatile double serverTimeDelta = Double.NaN;

    /**
     * Аналогично {@link #serverTimeDelta}
     */
    private volatile double backupDelta = Double.NaN;


    private ServerTimeManager() {
        super(null);
    }

    private ServerTimeManager(final Context base) {
        super(base);
    }

    /**
     * Возвращает текущее время в секундах, вычисленное по монотонному таймеру и переданной дельте.
     */
    private static long computeTime(final double delta) {
        // Truncates to whole seconds. For example, 3_600_500 ms with delta 996_400.0 gives
        // 1000000.5, which returns 1_000_000.
        final double elapsedTime = SystemClock.elapsedRealtime() / 1000d;
        return (long) (elapsedTime + delta);
    }

    private double getCachedDelta() {
        double out = serverTimeDelta;
        // The volatile read avoids locking once a delta is known. A NaN load result is stored as
        // NaN, so each call reads preferences again until setServerTime runs.
        if (Double.isNaN(out)) {
            synchronized (this) {
                out = serverTimeDelta;
                if (Double.isNaN(out)) {
                    out = loadCachedDeltas();
                    serverTimeDelta = out;
                }
            }
        }
        return out;
    }

    /**
     * Возвращает время загрузки в секундах эпохи Unix. Может быть неточным на короткое время.
     */
    private long getCurrentBootTime() {
        // The two clocks are read one after the other, and integer division drops milliseconds.
        // Changing the wall clock also shifts this value.
        return (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000;
    }

    public static synchronized ServerTimeManager getInstance(final Context context) {
        if (INSTANCE == null) {
            // Holds the application context, so the singleton does not keep the caller's context
            // alive.
            INSTANCE = new ServerTimeManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    /**
     * Загружает сохраненную дельту времени между монотонным временем и временем с сервера.
     * Если устройство перезагружалось, загружается только резервная дельта.
     *
     * @return секунд разница между {@link SystemClock#elapsedRealtime()} и текущим временем
     * на уровне сервера, либо NaN.
     */
    private double loadCachedDeltas() {
        final SharedPreferences prefs = this.getSharedPreferences(CACHED_DELTA_PREFS, MODE_PRIVATE);
        if (prefs.contains(BOOT_TIME_KEY)) {
            // The backup delta is read before the reboot check, so it survives a reboot while the
            // monotonic delta does not.
            backupDelta = prefs.getLong(BACKUP_DELTA_KEY, 0L);

            final long bootDate = prefs.getLong(BOOT_TIME_KEY, 0L);
            final long delta = prefs.getLong(REALTIME_DELTA_KEY, 0L);

            final long allowance = Math.abs(bootDate - getCurrentBootTime());
            // A wall-clock change of 5 s or more shifts the boot time in the same way, and is
            // treated as a reboot.
            if (allowance >= BOOT_TIME_DETECTION_ALLOWANCE) {
                return Double.NaN;
            }

            final String now = new Date(computeTime(delta) * 1000).toString();
            MRGSLog.d("Cached time delta: " + delta + ". Now is " + now);
            return delta;
        }
        return Double.NaN;
    }

    /**
     *
     * @return Фактическое время, полученное с сервера MRGS или вычисленное на основании времени устройства.
     */
    public int getInaccurateServerTime() {
        final long serverTime = getServerTime();
        // Zero means no usable monotonic delta.
        if (serverTime != 0) {
            return (int) serverTime;
        }
        // A NaN backup casts to 0, so with nothing cached this returns plain device time.
        final int wallDelta = (int) backupDelta;
        return MRGS.timeUnix() + wallDelta;
    }

    /**
     * Вычисляет текущее время.
     *
     * @return Возвращается время <b>только</b> при условии успешной загрузки и подстановки значений
     * из {@link ServerTimeManager#loadCachedDeltas()}, иначе 0
     */
    public long getServerTime() {
        final double delta = getCachedDelta();
        if (Double.isNaN(delta)) {
            return 0;
        }
        return computeTime(delta);
    }

    /**
     * Сохраняет дельту по времени, полученному с сервера.
     *
     * @param epochTime - количество секунд с эпохи Unix
     */
    public synchronized void setServerTime(final long epochTime) {
        // Example: epochTime 1_000_000 at elapsedRealtime 3_600_000 ms gives localDelta 996_400.
        final double localDelta = epochTime - (SystemClock.elapsedRealtime() / 1000d);
        final double globalDelta = epochTime - (System.currentTimeMillis() / 1000d);

        final double delta = serverTimeDelta;
        final boolean needInitialization = Double.isNaN(delta);
        // A new value within 1 s of the known delta is ignored. A larger difference replaces both
        // deltas in memory.
        if (!needInitialization && Math.abs(delta - localDelta) <= 1) {
            return;
        }
        this.serverTimeDelta = localDelta;
        this.backupDelta = globalDelta;

        // Preferences are written for the first delta in a process and for every later correction,
        // so the next launch loads the latest saved value.
        if (needInitialization || Math.abs(delta - localDelta) > 1) {
            // Cast to long, so the saved delta loses any fraction of a second.
            final long deltaLong = (long) localDelta;
            MRGSLog.d("Saving server time delta: " + deltaLong);
            getSharedPreferences(CACHED_DELTA_PREFS, MODE_PRIVATE).edit()
                    .putLong(BOOT_TIME_KEY, getCurrentBootTime())
                    .putLong(REALTIME_DELTA_KEY, deltaLong)
                    .putLong(BACKUP_DELTA_KEY, (long) globalDelta)
                    .apply();
        }
    }
}
