/*
 * Opens a web page in a toolbar-topped WebView and reports what happens there back to whoever
 * launched it. start packs the URL and an optional CallbackReceiver into the intent, and onCreate
 * reads them back. The page's script bridge, the back button and the up button all end in
 * onContinuePressed or dismiss, which send result codes through the receiver. CallbackReceiver
 * turns each code into a call on OnSubscriptionEvent on the main thread.
 */
package games.my.mrgs.authentication.mygames.internal.ui.subscription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.RestrictTo
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.BundleCompat
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.R
import games.my.mrgs.authentication.internal.utils.LogcatWebChromeClient
import games.my.mrgs.internal.utils.EdgeToEdge
import games.my.mrgs.internal.utils.SystemBarStyle
import games.my.mrgs.internal.utils.ThreadUtils
import java.util.concurrent.atomic.AtomicBoolean

private const val TAG = "MRGSMyGamesSubscriptionActivity"
private const val EXTRA_DATA = "my.games.auth.data"
private const val EXTRA_URL = "url"
private const val EXTRA_RECEIVER = "receiver"

/**
 * These codes are the only link between the send calls below and CallbackReceiver, so the two
 * sides must use the same values.
 */
private const val RESULT_CONTINUE_PRESSED = 100
private const val RESULT_ACTIVITY_CLOSED = 101
private const val RESULT_CLOSED_BY_USER = 102

@RestrictTo(RestrictTo.Scope.LIBRARY)
class MyGamesSubscriptionActivity : AppCompatActivity(R.layout.mrgs_activty_my_games_subscription) {
    interface OnSubscriptionEvent {
        fun onContinuePressed()
        fun onClosed()
        fun onClosedByUser()
    }

    /**
     * A ResultReceiver is Parcelable, so it can ride in the intent bundle. Because its Handler is
     * on the main looper, every OnSubscriptionEvent callback runs on the main thread.
     */
    private class CallbackReceiver(private val callback: OnSubscriptionEvent) : ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            when (resultCode) {
                RESULT_CONTINUE_PRESSED -> {
                    callback.onContinuePressed()
                }

                RESULT_ACTIVITY_CLOSED -> {
                    callback.onClosed()
                }

                RESULT_CLOSED_BY_USER -> {
                    callback.onClosedByUser()
                }

                else -> {
                    MRGSLog.error("MRGSMyGamesAuth unknown result code: $resultCode")
                }
            }
        }
    }

    private class JSInterface(private val onContinuePressed: () -> Unit, private val onClose: () -> Unit) {
        @JavascriptInterface
        fun onContinuePressed() {
            ThreadUtils.runOnUiThread {
                MRGSLog.d("MRGSMyGamesAuth [JS] onContinuePressed")
                onContinuePressed.invoke()
            }
        }

        @JavascriptInterface
        fun closeWindow() {
            ThreadUtils.runOnUiThread {
                MRGSLog.d("MRGSMyGamesAuth [JS] closeWindow")
                onClose.invoke()
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Context, url: String, callback: OnSubscriptionEvent? = null) {
            val data = Bundle().apply {
                putString(EXTRA_URL, url)
                callback?.let { putParcelable(EXTRA_RECEIVER, CallbackReceiver(it)) }
            }
            val intent = Intent(activity, MyGamesSubscriptionActivity::class.java)
            intent.putExtra(EXTRA_DATA, data)
            activity.startActivity(intent)
        }
    }

    private lateinit var webView: WebView
    /**
     * This flag ensures at most one close code is sent, even if back, up and the page's
     * closeWindow all fire.
     */
    private val isSendWindowCloseEvent = AtomicBoolean(false)
    private var receiver: ResultReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is set up before super.onCreate, ahead of any window work.
        val darkScrim = SystemBarStyle.dark(EdgeToEdge.defaultDarkScrim)
        EdgeToEdge.enable(this, darkScrim)
        super.onCreate(savedInstanceState)
        val service = MRGService.getInstance()
        // On this early exit, as on the empty-URL one below, nothing is sent to the receiver.
        if (!service.isInitialized()) {
            Log.d("MRGService", "MRGSMyGamesSubscriptionActivity closed, cause: MRGService is not initialized")
            finish()
            return
        }

        val extras = intent.getBundleExtra(EXTRA_DATA)
        val url = extras?.getString(EXTRA_URL)
        // A missing bundle also gives a null url, so once this check passes, extras is non-null
        // for the !! below.
        if (url.isNullOrEmpty()) {
            MRGSLog.error("MRGSMyGamesSubscriptionActivity couldn't start Activity, cause: url cannot be null or empty")
            finish()
            return
        }
        // If no receiver was passed, this is null.
        receiver = BundleCompat.getParcelable(extras!!, EXTRA_RECEIVER, ResultReceiver::class.java)

        webView = findViewById<WebView>(R.id.web_view)!!
        setUpToolbar()
        setUpWebView()
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // When the super call has already started finishing, dismiss only sends the close code and
        // skips its own finish().
        super.onBackPressed()
        dismiss(RESULT_CLOSED_BY_USER)
    }

    override fun onSupportNavigateUp(): Boolean {
        dismiss(RESULT_CLOSED_BY_USER)
        return true
    }

    private fun setUpToolbar() {
        // An empty title keeps the toolbar from showing the activity label.
        title = ""

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar: ActionBar? = supportActionBar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    private fun setUpWebView() {
        val cookieManager = CookieManager.getInstance()
        // Cookies are accepted for all WebViews and third-party cookies for this one.
        cookieManager.setAcceptCookie(true)
        cookieManager.acceptCookie()
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        webView.isVerticalScrollBarEnabled = true
        webView.isHorizontalScrollBarEnabled = false
        webView.webChromeClient = LogcatWebChromeClient("MRGSMyGamesSubscriptionActivity")
        // The page reaches these methods as window.MRGS.onContinuePressed() and
        // window.MRGS.closeWindow(); closeWindow goes through dismiss(), as back and up do, which are the user closing it.
        webView.addJavascriptInterface(JSInterface(this::onContinuePressed) { dismiss() }, "MRGS")
        webView.settings.apply {
            // The MRGS bridge is only reachable from page script when JavaScript is enabled.
            javaScriptEnabled = true
            domStorageEnabled = true
        }
    }

    /**
     * Unlike dismiss, this neither closes the activity nor guards against repeats, so every press
     * sends another code.
     */
    private fun onContinuePressed() {
        receiver?.send(RESULT_CONTINUE_PRESSED, null)
    }

    private fun dismiss(result: Int = RESULT_ACTIVITY_CLOSED) {
        // For example, if the user presses back, 102 is sent and the flag becomes true. A later
        // closeWindow then sends nothing and only reaches the isFinishing check.
        if (isSendWindowCloseEvent.getAndSet(true).not()) {
            receiver?.send(result, null)
        }
        if (isFinishing.not()) {
            finish()
        }
    }
}
