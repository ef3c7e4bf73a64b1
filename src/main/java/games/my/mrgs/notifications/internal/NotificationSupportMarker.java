/*
 * Declares an abstract class with no members, holding no state or behavior.
 */
package games.my.mrgs.notifications.internal;

public abstract class NotificationSupportMarker {
}
