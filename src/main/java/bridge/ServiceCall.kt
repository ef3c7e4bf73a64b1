package bridge

import app.cash.zipline.ZiplineFunction
import app.cash.zipline.ZiplineService

internal class ServiceCall(
  private val serviceName: String,
  val service: ZiplineService,
  private val function: ZiplineFunction<*>,
  private val args: List<Any?>,
  val encodedCall: String,
  serviceNames: List<String>,
) {
  /**
   * Snapshot of the names, so later edits to the passed list are not seen here.
   */
  val serviceNames: List<String> = serviceNames.toList()

  override fun toString(): String {
    return "Call(" +
      "receiver=$service, " +
      "function=${function.signature}, " +
      "args=$args" +
      ")"
  }
}
