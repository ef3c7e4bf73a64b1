/*
 * Declares an abstract class whose only static method has an empty body.
 */
package games.my.mrgs.notifications.internal;

public abstract class NotificationNoOp {

    public static void noop() {
    }
}
