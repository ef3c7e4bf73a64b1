/*
 * Holds one process-wide switch, read and set through the class itself.
 */
package app.flags;

public abstract class FeatureFlags {

    /**
     * Starts false; any code can reassign it at runtime.
     */
    public static boolean enabled = false;
}
