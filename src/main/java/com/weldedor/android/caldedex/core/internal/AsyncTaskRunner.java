/*
 * Declares the Kotlin coroutine form of a keyed job runner: the job is a suspend function that
 * takes a continuation, and the call itself suspends.
 */
package com.weldedor.android.caldedex.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a suspending job under the given key.
 */
public interface AsyncTaskRunner {
    /**
     * This is a compiled suspend signature, so the returned Object may be the coroutine suspension
     * marker, with completion delivered later through the continuation.
     */
    @Nullable
    Object run(@NotNull String key, @NotNull Function1<? super Continuation<? super Unit>, ? extends Object> job, @NotNull Continuation<? super Unit> continuation);
}
