package app.keys

import android.net.Uri
import coil.request.Options
import coil.util.i_2

/**
 * A [Keyer] that uses the URI string as the key. For `android.resource` URIs the key also
 * carries a value derived from the current resource configuration.
 */
internal class UriKeyer : Keyer<Uri> {

    /**
     * Resources can resolve differently per configuration, so their key changes with it; other
     * schemes key on the URI alone.
     */
    override fun key(data: Uri, options: Options): String {
        if (data.scheme == "android.resource") {
            return "$data-" + i_2.k(options.context.resources.configuration)
        }
        return data.toString()
    }
}
