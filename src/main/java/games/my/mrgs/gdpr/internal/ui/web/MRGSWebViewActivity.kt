/*
 * Shows one web page inside the app. The activity reads a URL and an optional title from its
 * launching intent, sets up a toolbar with an up button, and loads the URL into a WebView while a
 * progress bar is visible. Callers start it through the companion start method, which writes both
 * values under the same extra keys that onCreate reads. The inner WebViewClient hides the loader
 * shortly after a page finishes and cancels loads that hit a certificate error. Back and
 * toolbar-up presses both walk the WebView history first and close the activity only when there is
 * no history left.
 */
package games.my.mrgs.gdpr.internal.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import games.my.mrgs.gdpr.R
import games.my.mrgs.gdpr.internal.utils.hide
import games.my.mrgs.gdpr.internal.utils.show
import games.my.mrgs.internal.utils.EdgeToEdge
import games.my.mrgs.internal.utils.SystemBarStyle

private const val TAG = "MRGSWebViewActivity"

private const val EXTRA_URL = "url"

private const val EXTRA_TITLE = "title"

class MRGSWebViewActivity : AppCompatActivity(R.layout.mrgs_activity_gdpr_web_view) {

    private lateinit var loaderView: ProgressBar
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge setup runs before super.onCreate, so it happens before the constructor's
        // layout is attached.
        EdgeToEdge.enable(this, SystemBarStyle.dark(EdgeToEdge.getDefaultDarkScrim()))
        // super.onCreate inflates the layout passed to the constructor, so every findViewById
        // below must come after it.
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)
        // A missing or empty URL closes the activity at once, and the return skips all view setup,
        // so the lateinit views stay unset.
        if (url.isNullOrEmpty()) {
            Log.d(TAG, "url cannot be null or empty")
            finish()
            return
        }

        val title = intent.getStringExtra(EXTRA_TITLE)
        // A null title becomes an empty string, so the toolbar shows no text.
        setUpToolbar(title ?: "")

        loaderView = findViewById<ProgressBar>(R.id.loader_view)!!
        webView = findViewById<WebView>(R.id.web_view)!!
        setUpWebView(webView)

        // Only this line shows the loader, so it appears for the first load only; later
        // navigations inside the WebView run without it.
        loaderView.show()
        webView.loadUrl(url)
    }

    private fun setUpToolbar(title: String) {
        setTitle(title)
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            // The up arrow is routed to onSupportNavigateUp.
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setUpWebView(webView: WebView) = webView.run {
        webViewClient = WebClient()
        isVerticalScrollBarEnabled = true
        isHorizontalScrollBarEnabled = false

        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true

        // A minimum of 1 lets the page's own small font sizes render as written instead of being
        // raised.
        settings.minimumFontSize = 1
        settings.minimumLogicalFontSize = 1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = false
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // For example, after following two links, two presses go back through the history and the
        // third closes the activity.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up is handled the same as back; returning true reports that the event was handled.
        onBackPressed()
        return true
    }

    private inner class WebClient : WebViewClient() {

        /**
         * Bound to the main looper, so the delayed hide runs on the UI thread.
         */
        val handler: Handler = Handler(Looper.getMainLooper())

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The hide runs 250 ms after the page reports that it has finished.
            handler.postDelayed({
                hideLoader()
            }, 250L)
        }

        /**
         * The handler parameter shadows the field above; cancel stops the load instead of
         * proceeding.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            Log.e(TAG, "MRGSGDPRWebViewClient#onReceivedSslError: $error")
            handler.cancel()
        }
    }

    /**
     * This runs from a delayed callback, so any exception is logged instead of being thrown on the
     * main looper.
     */
    private fun hideLoader() {
        try {
            loaderView.hide()
        } catch (e: Exception) {
            Log.e(TAG, "Hide loader failed: ${e.message}", e)
        }
    }

    companion object {

        fun start(context: Context, title: String?, url: String) {
            val intent = Intent(context, MRGSWebViewActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_URL, url)
            context.startActivity(intent)
        }
    }

}
