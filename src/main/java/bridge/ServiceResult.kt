/*
 * Pairs a result with its encoded form and a private copy of the service names.
 */
package bridge

internal class ServiceResult(
  val result: Any?,
  val encodedResult: String,
  serviceNames: List<String>,
) {

  private val serviceNames: List<String> = serviceNames.toList()
}
