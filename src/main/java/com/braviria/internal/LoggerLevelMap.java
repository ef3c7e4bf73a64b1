/*
 * Maps each Logger.Level ordinal to a switch case number, from DEBUG as 1 through ERROR as 4, so a
 * switch over levels can use it; any other level keeps 0.
 */
package com.braviria.internal;

import com.braviria.internal.logger.Logger;

public abstract class LoggerLevelMap {
    public static final int[] $SwitchMap$com$braviria$internal$logger$Logger$Level;

    static {
        int[] map = new int[Logger.Level.values().length];
        // Each entry is guarded, so a level missing from the enum at run time simply leaves its
        // slot at 0.
        try {
            map[Logger.Level.DEBUG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[Logger.Level.INFO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[Logger.Level.WARNING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[Logger.Level.ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$braviria$internal$logger$Logger$Level = map;
    }
}
