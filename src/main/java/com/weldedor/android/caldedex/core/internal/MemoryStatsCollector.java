/*
 * Collects memory figures as a map from lowercase keys to numbers, with the detail chosen by
 * InfoLevel. initialize obtains the ActivityManager and fills memoryInfo. collect refreshes
 * memoryInfo at most once per refreshIntervalMs, always includes four system figures, adds Java
 * runtime figures at ordinal 2 and above, and adds Debug summary figures at ordinal 3 and above.
 * close nulls memoryInfo, and from then on collect returns an empty map.
 */
package com.weldedor.android.caldedex.core.internal;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Debug;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.TuplesKt;

/**
 * Aggregates memory statistics from the system, including app usage, device memory info,
 * and native memory stats (through {@link android.os.Debug} class).
 *
 * <p>Includes optimizations to provide minimal overhead by throttling updates.</p>
 */
public final class MemoryStatsCollector implements DeviceInfoSource {
    @NotNull
    public final InfoLevel defaultLevel = InfoLevel.LOW;
    /**
     * Within this 3000 ms window, repeated collect calls reuse the last fetched system values.
     */
    public final long refreshIntervalMs = 3000L;
    /**
     * Starting at zero guarantees that the first collect call refreshes, since the current time
     * minus 0 exceeds 3000.
     */
    public long lastUpdateTime = 0L;

    /**
     * ActivityManager.MemoryInfo holder for system mem info
     */
    @Nullable
    public ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    /**
     * ActivityManager instance to get system memory info
     */
    @Nullable
    public ActivityManager activityManager;

    public MemoryStatsCollector() {
        this(0);
    }

    // The parameter is not used.
    public MemoryStatsCollector(int ignored) {
    }

    @Override
    public void initialize(@NotNull Application context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Until this runs, activityManager is null and collect never refreshes, so the system
        // figures keep the zero defaults of a new MemoryInfo.
        activityManager.getMemoryInfo(memoryInfo);
    }

    /**
     * Returns a snapshot of the current memory usage depending on the detail level.
     *
     * @param level desired granularity (UNSET -> default level).
     */
    @Override
    @NotNull
    public Map<String, Object> collect(@NotNull InfoLevel level) {
        // For example, at time 10000 with lastUpdateTime 8000 the gap is 2000, which does not
        // exceed 3000, so no refresh happens.
        if (System.currentTimeMillis() - lastUpdateTime > refreshIntervalMs) {
            lastUpdateTime = System.currentTimeMillis();
            ActivityManager manager = activityManager;
            if (manager != null && memoryInfo != null) {
                manager.getMemoryInfo(memoryInfo);
            }
        }

        // The ordinal thresholds below compare against the declaration order of InfoLevel, so
        // reordering that enum changes which sections appear.
        InfoLevel effectiveLevel = (level == InfoLevel.UNSET) ? defaultLevel : level;

        if (memoryInfo == null) {
            return MapsKt.emptyMap();
        }

        Locale locale = Locale.US;
        // Byte values are divided by 1048576 (1024 * 1024) to get MB as an int, the type the
        // device and app-status readers cast to, e.g. totalMem 4294967296 becomes 4096.
        Pair[] sysPairs = new Pair[4];
        sysPairs[0] = TuplesKt.to(LocalizedKeys.lowercase(locale, "MEMORY_TOTAL", locale),
                (int) (memoryInfo.totalMem / 1048576L));
        sysPairs[1] = TuplesKt.to("MEMORY_FREE".toLowerCase(locale),
                (int) (memoryInfo.availMem / 1048576L));
        // The result is truncated toward zero: 1.5 GiB available of 4 GiB gives 37.5, stored as
        // 37. A zero totalMem yields NaN, which the int cast turns into 0.
        sysPairs[2] = TuplesKt.to("MEMORY_FREE_PERCENTAGE".toLowerCase(locale),
                (int) ((memoryInfo.availMem / (double) memoryInfo.totalMem) * 100));
        sysPairs[3] = TuplesKt.to("MEMORY_THRESHOLD".toLowerCase(locale),
                (int) (memoryInfo.threshold / 1048576L));
        Map<String, Object> sysMap = MapsKt.mapOf(sysPairs);

        Map<String, Object> usageMap;
        if (effectiveLevel.ordinal() >= 2) {
            Runtime runtime = Runtime.getRuntime();
            usageMap = new LinkedHashMap<>();
            long used = runtime.totalMemory() - runtime.freeMemory();
            // This is the free share of the maximum heap. For example, a 256 MB max with 64 MB
            // used gives (256 - 64) / 256 * 100 = 75.
            int free = (int) (((double) runtime.maxMemory() - used) / runtime.maxMemory() * 100);

            usageMap.put("MEMORY_APP_USAGE".toLowerCase(locale),
                    (int) (used / 1048576L));
            usageMap.put("MEMORY_APP_FREE_PERCENTAGE".toLowerCase(locale),
                    free);
            usageMap.put("MEMORY_APP_MAX".toLowerCase(locale),
                    (int) (runtime.maxMemory() / 1048576L));
        } else {
            usageMap = MapsKt.emptyMap();
        }

        Map<String, Object> nativeMap;
        if (effectiveLevel.ordinal() >= 3) {
            Debug.MemoryInfo nativeMemInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(nativeMemInfo);
            Map<String, String> memoryStats = nativeMemInfo.getMemoryStats();
            LinkedHashMap<String, String> knownStats = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : memoryStats.entrySet()) {
                // Only the summary keys that localizeMemoryKey names are kept; any other key maps
                // to an empty string and is dropped.
                if (localizeMemoryKey(entry).length() > 0) {
                    knownStats.put(entry.getKey(), entry.getValue());
                }
            }
            // convert KB -> MB
            LinkedHashMap<String, Long> statsInMb = new LinkedHashMap<>(MapsKt.mapCapacity(knownStats.size()));
            for (Map.Entry<String, String> entry : knownStats.entrySet()) {
                // getMemoryStats reports values as strings in kilobytes, so 20480 becomes 20. A
                // non-numeric value would make parseLong throw.
                statsInMb.put(entry.getKey(), Long.parseLong(entry.getValue()) / 1024L);
            }
            nativeMap = new LinkedHashMap<>(MapsKt.mapCapacity(statsInMb.size()));
            for (Map.Entry<String, Long> entry : statsInMb.entrySet()) {
                nativeMap.put(localizeMemoryKey(entry), entry.getValue());
            }
        } else {
            nativeMap = MapsKt.emptyMap();
        }

        // plus lets a later map win on equal keys, so native entries override usage ones, and
        // usage entries override system ones.
        return MapsKt.plus(MapsKt.plus(sysMap, usageMap), nativeMap);
    }

    public static String localizeMemoryKey(Map.Entry entry) {
        // Returning an empty string for unlisted keys is the signal the filter in collect uses to
        // drop them.
        switch ((String) entry.getKey()) {
            case "summary.java-heap":
                return LocalizedKeys.lowercase(Locale.US, "MEMORY_HEAP_JAVA_USAGE", Locale.US);
            case "summary.native-heap":
                return LocalizedKeys.lowercase(Locale.US, "MEMORY_HEAP_NATIVE_USAGE", Locale.US);
            case "summary.system":
                return LocalizedKeys.lowercase(Locale.US, "MEMORY_HEAP_SYSTEM_USAGE", Locale.US);
            case "summary.stack":
                return LocalizedKeys.lowercase(Locale.US, "MEMORY_HEAP_STACK_USAGE", Locale.US);
            case "summary.graphics":
                return LocalizedKeys.lowercase(Locale.US, "MEMORY_HEAP_GRAPHIC_USAGE", Locale.US);
            case "summary.code":
                return LocalizedKeys.lowercase(Locale.US, "MEMORY_HEAP_CODE_USAGE", Locale.US);
            case "summary.private-other":
                return LocalizedKeys.lowercase(Locale.US, "MEMORY_HEAP_OTHER_USAGE", Locale.US);
            case "summary.total-pss":
                return LocalizedKeys.lowercase(Locale.US, "MEMORY_APP_USAGE", Locale.US);
            default:
                return "";
        }
    }

    @Override
    public void close() {
        // After this, a refresh is skipped because memoryInfo is null, and collect returns an
        // empty map.
        memoryInfo = null;
    }

}
