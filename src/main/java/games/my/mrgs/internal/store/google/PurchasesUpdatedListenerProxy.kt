/*
 * An InvocationHandler for a dynamic proxy of the billing library's purchase-updates listener
 * interface, whose class is named in CLASS_NAME; each call it receives is ignored.
 */
package games.my.mrgs.internal.store.google

import androidx.annotation.RestrictTo

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class PurchasesUpdatedListenerProxy : InvocationHandler {
  // Purchase updates are ignored.
  override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?) {
  }

  companion object {
    const val CLASS_NAME = "com.android.billingclient.api.PurchasesUpdatedListener"
  }
}
