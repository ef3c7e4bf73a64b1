/*
 * Binds to one remote service, sends it a single Message and hands the reply, or a failure, to an
 * ApiCallback. enqueue starts the bind, and onServiceConnected sends the message with replyTo set
 * to this handler's Messenger. handleMessage passes the reply on and then unbinds, while the
 * connection callbacks report errors. The isConnected flag limits unbinding to once per
 * connection.
 */
package games.my.mrgs.internal.identifier

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

import androidx.annotation.RestrictTo

import java.util.concurrent.atomic.AtomicBoolean

@RestrictTo(RestrictTo.Scope.LIBRARY)
class ApiCall(
    private val client: MRGSOpenUdidClient,
    private val service: Intent,
    private val message: Message,
) : Handler(Looper.getMainLooper()), ServiceConnection {
    /**
     * Given to the remote service as replyTo, so its answer arrives in handleMessage on the main
     * looper.
     */
    private val sender: Messenger = Messenger(this)
    private val isConnected: AtomicBoolean = AtomicBoolean(false)
    private var callback: ApiCallback? = null

    private fun disconnect() {
        // getAndSet turns a second disconnect into a no-op instead of a second unbindService, for
        // example when disconnect runs again after onServiceDisconnected.
        if (isConnected.getAndSet(false)) {
            client.application.unbindService(this)
        }
    }

    private fun fail(e: Exception) {
        // The callback is cleared before it is invoked, so a chain of failures reaches it through
        // fail at most once.
        val callback = this.callback ?: return
        this.callback = null
        callback.onFailure(this, e)
    }

    internal fun enqueue(callback: ApiCallback) {
        this.callback = callback
        try {
            if (!client.application.bindService(service, this, Context.BIND_AUTO_CREATE)) {
                fail(IllegalStateException("Unable to bind service"))
            }
        }
        catch (e: Exception) {
            callback.onFailure(this, e)
            disconnect()
        }
    }

    override fun handleMessage(response: Message) {
        try {
            callback?.onSuccess(this, response)
        }
        finally {
            disconnect()
        }
    }

    override fun onBindingDied(name: ComponentName?) {
        fail(RemoteException("Binding died"))
        disconnect()
    }

    override fun onNullBinding(name: ComponentName?) {
        isConnected.set(false)
        // bindService succeeded even though no binder came back, so the binding is released here
        // directly; isConnected was never set by onServiceConnected.
        client.application.unbindService(this)
        fail(RemoteException("Null binding"))
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        isConnected.set(true)
        message.replyTo = sender
        val openUdidService = Messenger(service)
        try {
            openUdidService.send(message)
        }
        catch (e: RemoteException) {
            callback?.onFailure(this, e)
            disconnect()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        fail(RemoteException("Service disconnected"))
        disconnect()
    }
}
