/*
 * Models the lifecycle of a native ad as subclasses of one abstract state type, each naming itself
 * in logs through a fixed toString. Only Loaded, FailedToShow and Showing keep their constructor
 * argument in a field. FailedToLoad and Loading accept a failure reason or loader but store
 * nothing, so that value cannot be read back from the state. None of the states override equals,
 * so they compare by identity.
 */
package com.drabenex.caldedex.core.domain.native_;

import com.weldedor.android.caldedex.core.internal.FailureReason;
import com.weldedor.android.caldedex.core.internal.NativeAdLoader;
import com.weldedor.android.caldedex.core.internal.NativeAdRenderer;

import org.jetbrains.annotations.NotNull;

public abstract class NativeAdState {

    /**
     * Has no shared instance, unlike the NativeShowError singletons, so two Destroyed objects are
     * never equal.
     */
    public static final class Destroyed extends NativeAdState {
        public final String toString() {
            return "Destroyed";
        }
    }

    public static final class FailedToLoad extends NativeAdState {
        /**
         * The failure reason is discarded; only the state name survives.
         */
        public FailedToLoad(@NotNull FailureReason failureReason) {}

        public final String toString() {
            return "FailedToLoad";
        }
    }

    public static final class FailedToShow extends NativeAdState {

        @NotNull
        public final NativeShowError error;

        /**
         * Shares class names such as Destroyed and FailedToLoad with NativeShowError, but these
         * are distinct types.
         */
        public FailedToShow(@NotNull NativeShowError nativeShowError) {
            this.error = nativeShowError;
        }

        public final String toString() {
            return "FailedToShow";
        }
    }

    public static final class Idle extends NativeAdState {
        public final String toString() {
            return "Idle";
        }
    }

    public static final class Loaded extends NativeAdState {

        @NotNull
        public final NativeAdConfig config;

        public Loaded(@NotNull NativeAdConfig nativeAdConfig) {
            this.config = nativeAdConfig;
        }

        public final String toString() {
            return "Loaded";
        }
    }

    public static final class Loading extends NativeAdState {
        /**
         * The loader is not kept, so a Loading state cannot be used to reach it.
         */
        public Loading(@NotNull NativeAdLoader nativeAdLoader) {}

        public final String toString() {
            return "Loading";
        }
    }

    public static final class Showing extends NativeAdState {

        @NotNull
        public final NativeAdRenderer ad;

        public Showing(@NotNull NativeAdRenderer nativeAdRenderer) {
            this.ad = nativeAdRenderer;
        }

        public final String toString() {
            return "Showing";
        }
    }
}
