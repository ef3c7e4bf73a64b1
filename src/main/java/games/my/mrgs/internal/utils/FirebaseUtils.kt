/*
 * This object reads the Firebase Analytics app instance id through reflection, so it compiles and
 * runs whether or not Firebase is present. getAppInstanceId gets the analytics instance and asks
 * it for an id task. It then blocks on Tasks.await for up to TIMEOUT. A non-null id is cached in
 * appInstanceId. Any thrown failure sets disableFirebaseInstanceIdCheck, so later calls return
 * null without trying again.
 */
package games.my.mrgs.internal.utils

import android.content.Context

import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGSReflection

import java.util.concurrent.TimeUnit

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object FirebaseUtils {

  private const val CLASS_FIREBASE = "com.google.firebase.analytics.FirebaseAnalytics"
  private const val CLASS_FIREBASE_TASKS = "com.google.android.gms.tasks.Tasks"

  /**
   * This value is in milliseconds and is passed to await together with TimeUnit.MILLISECONDS.
   */
  private const val TIMEOUT = 30_000L

  private var appInstanceId: String? = null
  private var disableFirebaseInstanceIdCheck = false

  @JvmStatic
  val isLibExist: Boolean by lazy {
    MRGSReflection.isClassExists(CLASS_FIREBASE)
  }

  @JvmStatic
  @WorkerThread
  fun getAppInstanceId(): String? {
    appInstanceId?.let { return it }
    if (disableFirebaseInstanceIdCheck) {
      return null
    }

    return try {
      val instance = MRGSReflection.invokeStaticMethodWithResult(
        CLASS_FIREBASE,
        "getInstance",
        arrayOf(Context::class.java),
        arrayOf(MRGService.getAppContext())
      )

      val exInstance =
          MRGSReflection.invokeDynamicMethod(instance, "getAppInstanceId")

      // The superclass of the returned task object is used as await's parameter type, because a
      // reflective method lookup needs the declared type and not the runtime subclass.
      val exClass = exInstance.javaClass.superclass
      // A null result leaves appInstanceId null without disabling the check, so the next call
      // retries.
      appInstanceId = MRGSReflection.invokeStaticMethodWithResult(
        CLASS_FIREBASE_TASKS,
        "await",
        arrayOf(exClass, Long::class.javaPrimitiveType, TimeUnit::class.java),
        arrayOf(exInstance, TIMEOUT, TimeUnit.MILLISECONDS)
      )?.toString()

      appInstanceId
    } catch (th: Throwable) {
      MRGSLog.error("MRGService#appInstanceId failed, cause: ${th.message}", th)
      disableFirebaseInstanceIdCheck = true
      null
    }
  }
}
