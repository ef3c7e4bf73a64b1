/*
 * Exposes a Zipline service adapter as a KSerializer by returning it unchanged.
 */
package bridge

import app.cash.zipline.internal.bridge.ZiplineServiceAdapter
import kotlinx.serialization.KSerializer

fun asKSerializer(ziplineServiceAdapter: ZiplineServiceAdapter<*>): KSerializer<*> {
  return ziplineServiceAdapter
}
