/*
 * Turns a NetworkState into a one-entry map whose key is a lowercased CONNECTION_TYPE and whose
 * value is the constant's name lowercased.
 */
package com.weldedor.android.caldedex.core.internal;

import android.annotation.SuppressLint;

import java.util.Locale;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class ConnectionTypeMapKt {
    @SuppressLint({"DefaultLocale"})
    @NotNull
    public static final Map<String, String> toConnectionTypeMap(@NotNull NetworkState networkState) {
        DeviceInfoKey connectionTypeKey = DeviceInfoKey.CONNECTION_TYPE;
        Locale locale = Locale.US;
        String localize = LocalizedKeys.lowercase(locale, "CONNECTION_TYPE", locale);
        String lowerCase = networkState.name().toLowerCase(locale);
        lowerCase.getClass();
        return MapsKt.mapOf(TuplesKt.to(localize, lowerCase));
    }
}
