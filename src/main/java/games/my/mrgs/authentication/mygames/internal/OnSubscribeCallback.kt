/*
 * Names a consumer of an optional MRGSError as a library-only subscription callback.
 */
package games.my.mrgs.authentication.mygames.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSError
import games.my.mrgs.utils.optional.Consumer

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal interface OnSubscribeCallback : Consumer<MRGSError?>
