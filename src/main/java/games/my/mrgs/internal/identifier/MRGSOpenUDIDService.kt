/*
 * Answers cross-process requests through a Messenger. The binder returned from onBind routes each
 * incoming Message to a handler on the main looper. For WHAT_OPEN_UDID, the handler replies with
 * the stored OpenUDID. For any other code, it replies with an empty message. Replies go to the
 * sender's replyTo, and nothing is sent when that field is null.
 */
package games.my.mrgs.internal.identifier

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

/**
 * Service that responds to OpenUDID requests from clients of other applications.
 */
class MRGSOpenUDIDService : Service() {

    /**
     * Runs on the main looper, so requests are handled one at a time on the main thread.
     */
    class IncomingHandler(private val service: MRGSOpenUDIDService) :
        Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MRGSOpenUdidClient.WHAT_OPEN_UDID) {
                service.handleOpenUdidRequest(msg)
            } else {
                service.handeUnknownRequest(msg)
            }
        }
    }

    private val messenger = Messenger(IncomingHandler(this))

    private fun handeUnknownRequest(message: Message) {
        try {
            // The reply carries only the request's what code and no data.
            val response = Message.obtain(null, message.what)
            message.replyTo?.send(response)
        } catch (ignored: RemoteException) {
        }
    }

    private fun handleOpenUdidRequest(message: Message) {
        try {
            // A new storage object is created for each request.
            val udid = OpenUDIDStorage().getOpenUDID()
            val response = Message.obtain(null, message.what)
            val data = Bundle()
            // Clients read the identifier from the reply's data bundle under the "udid" key.
            data.putString("udid", udid)
            response.data = data
            message.replyTo?.send(response)
        } catch (ignored: RemoteException) {
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return messenger.binder
    }
}
