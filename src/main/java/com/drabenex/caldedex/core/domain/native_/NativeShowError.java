/*
 * Lists the reasons a native ad could not be shown, as subclasses of one abstract type. Most are
 * stateless singletons reached through INSTANCE. FailedToShow carries an optional adapter code,
 * and Capped has neither fields nor an INSTANCE. Each toString gives a name prefixed with
 * NativeShowError for logs.
 */
package com.drabenex.caldedex.core.domain.native_;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NativeShowError {

    public static final class Destroyed extends NativeShowError {

        /**
         * The implicit public constructor is kept, so other instances can exist, and == against
         * INSTANCE matches only this one.
         */
        @NotNull
        public static final Destroyed INSTANCE = new Destroyed();

        public final String toString() {
            return "NativeShowError.Destroyed";
        }
    }

    public static final class FailedToLoad extends NativeShowError {

        @NotNull
        public static final FailedToLoad INSTANCE = new FailedToLoad();

        public final String toString() {
            return "NativeShowError.FailedToLoad";
        }
    }

    public static final class FailedToShow extends NativeShowError {

        /**
         * Integer rather than int so that a missing adapter code can be null.
         */
        @Nullable
        public final Integer adapterCode;

        /**
         * Delegates with null, so toString then prints adapterCode=null.
         */
        public FailedToShow() {
            this(null);
        }

        public FailedToShow(@Nullable Integer num) {
            this.adapterCode = num;
        }

        /**
         * For example, new FailedToShow(3) prints NativeShowError.FailedToShow(adapterCode=3).
         */
        public final String toString() {
            return "NativeShowError.FailedToShow(adapterCode=" + this.adapterCode + ")";
        }
    }

    public static final class Loading extends NativeShowError {

        @NotNull
        public static final Loading INSTANCE = new Loading();

        public final String toString() {
            return "NativeShowError.Loading";
        }
    }

    public static final class NoLongerAvailable extends NativeShowError {

        @NotNull
        public static final NoLongerAvailable INSTANCE = new NoLongerAvailable();

        public final String toString() {
            return "NativeShowError.NoLongerAvailable";
        }
    }

    public static final class NotRequested extends NativeShowError {

        @NotNull
        public static final NotRequested INSTANCE = new NotRequested();

        public final String toString() {
            return "NativeShowError.NotRequested";
        }
    }

    public static final class Unexpected extends NativeShowError {

        @NotNull
        public static final Unexpected INSTANCE = new Unexpected();

        public final String toString() {
            return "NativeShowError.Unexpected";
        }
    }

    public static final class Blocked extends NativeShowError {

        @NotNull
        public static final Blocked INSTANCE = new Blocked();

        public final String toString() {
            return "NativeShowError.Blocked";
        }
    }

    /**
     * Stores no rule id, so toString always reports ruleId=null, and it has no INSTANCE.
     */
    public static final class Capped extends NativeShowError {

        public final String toString() {
            return "NativeShowError.Capped(ruleId=null)";
        }
    }
}
