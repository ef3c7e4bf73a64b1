/*
 * Holds one bridged service call: the receiver, function, arguments and encoded form, plus its own
 * copy of the service names; toString shows receiver, function signature and arguments.
 */
package bridge

import app.cash.zipline.ZiplineFunction as BridgedFunction
import app.cash.zipline.ZiplineService as BridgedService

internal class ServiceCall(
  private val serviceName: String,
  val service: BridgedService,
  private val function: BridgedFunction<*>,
  private val args: List<Any?>,
  val encodedCall: String,
  serviceNames: List<String>,
) {
  val serviceNames: List<String> = serviceNames.toList()

  override fun toString(): String {
    return "Call(" +
      "receiver=$service, " +
      "function=${function.signature}, " +
      "args=$args" +
      ")"
  }
}
