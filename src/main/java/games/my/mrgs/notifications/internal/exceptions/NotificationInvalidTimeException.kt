/*
 * Exception that carries only a message and adds no fields or behavior.
 */
package games.my.mrgs.notifications.internal.exceptions

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class NotificationInvalidTimeException(
    message: String,
) : Exception(message)
