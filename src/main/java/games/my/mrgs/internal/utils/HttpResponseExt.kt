/*
 * These extensions on HttpResponse build a readable error message, read the server timestamp from
 * the body and compute request durations.
 */
package games.my.mrgs.internal.utils

import games.my.mrgs.internal.api.HttpResponse

import org.json.JSONObject

internal val HttpResponse.errorMessage: String
  get() {
    val response = this
  val responseError = response.body()

  // A non-empty "error" field in a JSON body is preferred. An unparsable body or a missing field
  // falls through to the HTTP message.
  if (responseError.isNullOrEmpty().not()) {
    try {
      JSONObject(responseError).getString("error")
        .takeIf { it.isNotEmpty() }
        ?.also { return it }
    } catch (ignored: Exception) {
    }
  }

  val responseMessage = response.message()
  if (responseMessage.isNullOrEmpty().not()) {
    return response.message()
  }
  // For example, code 500 with an empty body gives "code: 500, message: Unknown error.".
  return "code: ${response.code()}, message: ${if (responseError.isNullOrEmpty()) "Unknown error." else responseError}"
}

@Throws(Exception::class)
internal fun HttpResponse.serverTimeOrException(): Long {
    val response = JSONObject(body()!!)
  val ts = response.getLong("ts")
  // The value is multiplied by 1000, so a ts of 1700 returns 1700000.
  return ts * 1000
}

internal fun HttpResponse.tookTime(): Long = endTime() - startTime()

internal fun HttpResponse.tookTimeDirty(): Long {
    val d = endTimeDirty() - startTimeDirty()
    // A zero or negative difference is reported as -1.
    return if (d > 0) d else -1L
}
