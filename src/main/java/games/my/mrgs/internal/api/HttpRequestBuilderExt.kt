package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP
import games.my.mrgs.internal.api.HttpRequest.Body
import games.my.mrgs.internal.api.HttpRequest.Builder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Set request method to POST and sets a request body of content type <type> with a JSON object.
 * @param block fills the JSON object
 */
@RestrictTo(LIBRARY_GROUP)
inline fun Builder.postJsonObject(
    type: MediaType? = null,
    block: JSONObject.() -> Unit
): Builder {
    val content = JSONObject()
    // The object is serialised only after block has filled it, so everything block adds is sent.
    block(content)
    return post(type, content)
}

/**
 * Set request method to POST and sets a request body of content type <type> with a JSON array.
 * @param block fills the JSON array
 */
@RestrictTo(LIBRARY_GROUP)
inline fun Builder.postJsonArray(
    type: MediaType? = null,
    block: JSONArray.() -> Unit
): Builder {
    val content = JSONArray()
    // Same order as postJsonObject: block fills the array before it becomes the body.
    block(content)
    return post(type, content)
}

/**
 * Set request method to POST and sets a request body of content type <type>.
 * @param type content type
 * @param block returns data
 */
@RestrictTo(LIBRARY_GROUP)
inline fun Builder.postString(
    type: MediaType? = null,
    block: () -> String
): Builder {
    // block runs right away, while the builder is being configured, not when the request is sent.
    return post(type, block())
}

/**
 * Byte overload; as in the other post overloads, type defaults to null.
 */
@RestrictTo(LIBRARY_GROUP)
fun Builder.post(type: MediaType? = null, content: ByteArray): Builder = post(Body.create(type, content))

/**
 * Set request method to POST and sets a request body of content type <type>.
 * @param type content type
 * @param content data
 */
@RestrictTo(LIBRARY_GROUP)
fun Builder.post(type: MediaType? = null, content: String): Builder = post(Body.create(type, content))

/**
 * Set request method to POST and sets a request body of content type <type> with a JSON object.
 * @param content data
 */
@RestrictTo(LIBRARY_GROUP)
fun Builder.post(type: MediaType? = null, content: JSONObject): Builder = post(Body.create(type, content.toString()))

/**
 * Set request method to POST and sets a request body of content type <type> with a JSON array.
 * @param content data
 */
@RestrictTo(LIBRARY_GROUP)
fun Builder.post(type: MediaType? = null, content: JSONArray): Builder = post(Body.create(type, content.toString()))

/**
 * Configures timeouts.
 * @param block with timeout configuration.
 */
@RestrictTo(LIBRARY_GROUP)
inline fun Builder.timeout(block: HttpTimeout.Configuration.() -> Unit): Builder {
    val config = HttpTimeout.Configuration()
    // block runs before build(), so every setting it makes is included.
    block(config)
    return timeoutConfiguration(config.build())
}

/**
 * Configures retries.
 * @param block with retry configuration.
 */
@RestrictTo(LIBRARY_GROUP)
internal inline fun Builder.retry(block: HttpRequestRetry.Configuration.() -> Unit): Builder {
    // A new Configuration already holds the default policy from its init block, so block only
    // needs to override what differs.
    val config = HttpRequestRetry.Configuration()
    block(config)
    // Unlike timeout, the Configuration itself is passed, not a built value.
    return retryConfiguration(config)
}
