/*
 * Persists local notifications, keyed by id, in an encoded JSON file under the app's writable
 * path. read prefers an older list-based file: if it yields any notifications they are returned
 * and the newer file is not read. write encodes the full map into the newer file and then deletes
 * the older one, so a following read uses the newer file once the older one is gone. Both public
 * methods are synchronized on the instance, so one storage object never reads and writes at the
 * same time.
 */
package games.my.mrgs.notifications.internal

import android.content.Context

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGS
import games.my.mrgs.MRGSList
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.notifications.MRGSPushNotification
import games.my.mrgs.utils.MRGSFileManager

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class NotificationStorage(
        private val context: Context
) {

    /**
     * Resolved on first use, so the context is not queried when the storage object is created.
     */
    private val cacheFilePath by lazy {
        MRGSFileManager.getWritableAppPath(context) + "local_notifications.data"
    }

    private val cacheFilePathLegacy by lazy {
        MRGSFileManager.getWritableAppPath(context) + "localPush.buf"
    }

    /**
     * A null list gives an empty map; an entry that fails to parse is logged and skipped.
     */
    private fun readLegacy() : Map<Int, MRGSPushNotification> {
        val map = LinkedHashMap<Int, MRGSPushNotification>()
        val list = MRGSList.open(cacheFilePathLegacy)
        list?.forEach { obj ->
            try {
                MRGSPushNotification.create(obj.toString()).also { notification ->
                    map[notification.id] = notification
                }
            } catch (ex: Exception) {
                MRGSLog.error("MRGSNotification, couldn't parse legacy notification ${obj?.toString()}, cause: ", ex)
            }
        }
        return map
    }

    @Synchronized fun read(): Map<Int, MRGSPushNotification> {
        // make attempt to load notifications from legacy storage
        readLegacy().takeIf {
            it.isNotEmpty()
        }?.also { notifications ->
            return notifications
        }

        val map = LinkedHashMap<Int, MRGSPushNotification>()
        try {
            // A missing or empty file, or a decode yielding null or no bytes, returns an empty map
            // rather than throwing.
            val data = MRGSFileManager.readFile(cacheFilePath) ?: return map
            if (data.isEmpty()) {
                return map
            }

            // write derives the key the same way, so the two must stay in step for read to decode
            // what write stored.
            val key = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).toByteArray()
            val decodedBytes = MRGS.decode(data, key)
            if (decodedBytes == null || decodedBytes.isEmpty()) {
                return map
            }
            val jsonString = String(decodedBytes)
            // Entries are parsed one by one, so a bad entry is skipped without losing the rest; a
            // later entry with the same id replaces the earlier value but keeps its position in
            // the LinkedHashMap.
            JSONArray(jsonString).run {
                for (i in 0 until length()) {
                    try {
                        MRGSPushNotification.create(getJSONObject(i).toString()).also { notification ->
                            map[notification.id] = notification
                        }
                    } catch (ex: Exception) {
                        MRGSLog.error("MRGSNotification, couldn't parse notification, cause: ", ex)
                    }
                }
            }
        } catch (ex: Exception) {
            // Failures caught here happen before the parsing loop starts, so the map returned is
            // then empty.
            MRGSLog.error("MRGSNotification, couldn't read local notifications, cause: ", ex)
        }


        return map
    }

    @Synchronized
    fun write(notifications: Map<Int, MRGSPushNotification>) {
      // Notifications whose json does not parse are logged and left out, so the file holds only
      // the entries that serialized.
      JSONArray().also { array ->
          notifications.values.fold(array) { localList, notification ->
              try {
                  localList.put(JSONObject(notification.json))
              } catch (ex: Exception) {
                  MRGSLog.error("MRGSNotification, couldn't cache notification ${notification.json}, cause: ", ex)
              }
              return@fold localList
          }
      }.run {
          try {
              val string = toString()
              val key = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).toByteArray()
              val jsonBytes = string.toByteArray()
              val encodedBytes = MRGS.encode(jsonBytes, key)
              // Writing replaces the file with exactly this map; stored entries not passed in are
              // dropped.
              MRGSFileManager.writeFile(encodedBytes, cacheFilePath)

              // make attempt to delete notifications file from legacy storage
              if (MRGSFileManager.existFile(cacheFilePathLegacy)) {
                  MRGSFileManager.deleteFileSilently(File(cacheFilePathLegacy))
              }
          } catch (ex: Exception) {
              MRGSLog.error("MRGSNotification, couldn't cache local notifications, cause: ", ex)
          }
      }
    }
}
