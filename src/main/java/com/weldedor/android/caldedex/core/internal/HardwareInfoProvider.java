/*
 * Collects device hardware facts into a flat map of lowercase keys whose size depends on the
 * requested level: manufacturer, model and brand always, screen density, size and orientation from
 * ordinal 2 up, and build fields such as device, board and hardware from ordinal 3 up. Screen
 * values come from Resources that initialize attaches and close clears, so without them collect
 * reports zero sizes and portrait.
 */
package com.weldedor.android.caldedex.core.internal;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HardwareInfoProvider implements DeviceInfoSource {

    /**
     * Set by initialize and cleared by close; while null, every screen value falls back to zero
     * and orientation to portrait.
     */
    @Nullable
    public Resources resources;

    /**
     * Level used in place of UNSET when collect is called.
     */
    @NotNull
    public final InfoLevel priority = InfoLevel.HIGH;

    public HardwareInfoProvider() {
    }

    /**
     * The int argument is not read; this behaves like the no-argument constructor.
     */
    public HardwareInfoProvider(int i) {
    }

    @NotNull
    @Override
    public Map<String, Object> collect(@NotNull InfoLevel infoLevel) {
        InfoLevel requestedLevel;
        InfoLevel check = infoLevel;
        // UNSET falls back to the priority field, HIGH; any other level is used as given.
        requestedLevel = infoLevel != InfoLevel.UNSET ? check : priority;
        DeviceInfoKey connectionType = DeviceInfoKey.CONNECTION_TYPE;

        int dpi = 0;
        int widthPx = 0;
        int heightPx = 0;
        DisplayMetrics metrics;

        // Each metric reads the display metrics afresh; with no resources attached, height,
        // density and width all stay 0.
        metrics = resources != null ? resources.getDisplayMetrics() : null;
        heightPx = metrics != null ? metrics.heightPixels : 0;

        metrics = resources != null ? resources.getDisplayMetrics() : null;
        dpi = metrics != null ? metrics.densityDpi : 0;

        metrics = resources != null ? resources.getDisplayMetrics() : null;
        widthPx = metrics != null ? metrics.widthPixels : 0;

        // Basic hardware
        Map basic = MapsKt.mapOf(
                TuplesKt.to(
                        LocalizedKeys.lowercase(Locale.US, "HARDWARE_MANUFACTURER", Locale.US),
                        Build.MANUFACTURER
                ),
                TuplesKt.to(
                        "HARDWARE_MODEL".toLowerCase(Locale.US),
                        Build.MODEL
                ),
                TuplesKt.to(
                        "HARDWARE_BRAND".toLowerCase(Locale.US),
                        Build.BRAND
                )
        );

        // Screen info
        Map medium;
        // Screen entries are added only for levels with ordinal 2 or higher.
        if (requestedLevel.ordinal() >= 2) {
            String densityKey = "HARDWARE_DENSITY_DPI".toLowerCase(Locale.US);
            Pair densityPair = TuplesKt.to(densityKey, dpi);

            String widthKey = "HARDWARE_PIXELS_WIDTH".toLowerCase(Locale.US);
            // Sizes are normalized to portrait: when orientation is not 1 (portrait) width and
            // height swap, so landscape metrics of 2400 by 1080 report width 1080 and height 2400.
            Pair widthPair = TuplesKt.to(
                    widthKey,
                    resources == null || resources.getConfiguration().orientation == 1 ? widthPx : heightPx
            );

            String heightKey = "HARDWARE_PIXELS_HEIGHT".toLowerCase(Locale.US);
            // Mirrors the width rule; with no resources both sides resolve to the zero heightPx or
            // widthPx.
            Pair heightPair = TuplesKt.to(
                    heightKey,
                    resources != null && resources.getConfiguration().orientation != 1 ? widthPx : heightPx
            );

            String orientationKey = "HARDWARE_ORIENTATION".toLowerCase(Locale.US);
            // Any orientation other than portrait, including undefined, is reported as landscape.
            String orientationVal = resources == null || resources.getConfiguration().orientation == 1 ? "portrait" : "landscape";
            Pair orientationPair = TuplesKt.to(orientationKey, orientationVal);

            medium = MapsKt.mapOf(densityPair, widthPair, heightPair, orientationPair);
        } else {
            // An empty map adds nothing when merged below the threshold.
            medium = MapsKt.emptyMap();
        }

        // Build details
        Map more;
        // Build details are added only for levels with ordinal 3 or higher.
        if (requestedLevel.ordinal() >= 3) {
            String deviceKey = "HARDWARE_DEVICE".toLowerCase(Locale.US);
            Pair devicePair = TuplesKt.to(deviceKey, Build.DEVICE);

            String boardKey = "HARDWARE_BOARD".toLowerCase(Locale.US);
            Pair boardPair = TuplesKt.to(boardKey, Build.BOARD);

            String typeKey = "HARDWARE_TYPE".toLowerCase(Locale.US);
            Pair typePair = TuplesKt.to(typeKey, Build.TYPE);

            String tagsKey = "HARDWARE_TAGS".toLowerCase(Locale.US);
            Pair tagsPair = TuplesKt.to(tagsKey, Build.TAGS);

            String hostKey = "HARDWARE_HOST".toLowerCase(Locale.US);
            Pair hostPair = TuplesKt.to(hostKey, Build.HOST);

            String productKey = "HARDWARE_PRODUCT".toLowerCase(Locale.US);
            Pair productPair = TuplesKt.to(productKey, Build.PRODUCT);

            String displayKey = "HARDWARE_DISPLAY".toLowerCase(Locale.US);
            Pair displayPair = TuplesKt.to(displayKey, Build.DISPLAY);

            String hwdKey = "HARDWARE_HWD".toLowerCase(Locale.US);
            Pair hwdPair = TuplesKt.to(hwdKey, Build.HARDWARE);

            more = MapsKt.mapOf(
                    devicePair,
                    boardPair,
                    typePair,
                    tagsPair,
                    hostPair,
                    productPair,
                    displayPair,
                    hwdPair
            );
        } else {
            more = MapsKt.emptyMap();
        }

        // Merge basic + medium + more
        Map combined = MapsKt.plus(basic, medium);
        // Kotlin map plus keeps the later map's value on an equal key, so build details override
        // screen info, which overrides basics.
        return MapsKt.plus(combined, more);
    }

    /**
     * After this, collect still returns build fields but reports zero screen sizes and portrait.
     */
    @Override
    public void close() {
        // Release resources
        resources = null;
    }

    @Override
    public void initialize(@NotNull Application application) {
        // Resources must be attached before collect can report real screen values.
        resources = application.getResources();
    }
}
