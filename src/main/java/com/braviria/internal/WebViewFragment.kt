package com.braviria.internal

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.braviria.Braviria
import com.braviria.R
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Shows an ad's HTML template in a web view, with the JS bridges attached, and sends what happens to the ad's
 * callback: 0 shown (once the page is available), 1 clicked, 2 hidden, 3 failed (with the error), 4 started,
 * 5 ended, 6 left for another app. The template reports by its events: click, start, complete, close.
 */
class WebViewFragment : Fragment(R.layout.braviria_fragment_ads_layout) {
    @JvmField
    val loaded = AtomicBoolean(false)
    val handler = Handler(Looper.getMainLooper())
    val webClient = BraviriaWebClient()
    val chromeClient = AdsWebChromeClient()
    lateinit var webView: WebView
        private set
    internal var omidSession: OmidAdSession? = null
    internal val viewModel: AdViewModel by lazy {
        adViewModel(this, requireActivity().application, requireArguments().getString("id").orEmpty())
    }
    private val resultReceiver by lazy {
        @Suppress("DEPRECATION")
        requireArguments().getParcelable<ResultReceiver>("callback")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView = layoutInflater.inflate(R.layout.braviria_web_view, view as ViewGroup, false) as WebView
        view.addView(webView)
        // The page shows over the ad's video, which the template places through the video bridge.
        webView.setBackgroundColor(Color.TRANSPARENT)
        val videoView = view.findViewById<SurfaceView>(R.id.video_view)!!
        videoView.holder.addCallback(viewModel.videoDisplay)
        viewModel.videoPlacement.observe(viewLifecycleOwner) { placeVideo(view, videoView) }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressCallback())
        handler.postDelayed(AdTimeoutRunnable(this, TEMPLATE_TIMEOUT), TEMPLATE_TIMEOUT)
        webView.loadTemplate(
            requireArguments().getString("html").orEmpty(), webClient, chromeClient, viewModel,
            viewLifecycleOwner.lifecycleScope
        ) { code ->
            if (code == 0 && requireArguments().getBoolean("with_omid") && omidSession == null) {
                omidSession = (Braviria.instance as BraviriaSdk).getDi().omidSessionFactory.createOmidAdSession(webView)
                    ?.also(OmidAdSession::startSession)
            }
            if (code != 0 || loaded.compareAndSet(false, true)) send(code, null)
            if (code == 2) activity?.finish()
        }
    }

    /** The video where the template put it (in the page's pixels), in its colour, shown or hidden. */
    private fun placeVideo(view: View, videoView: SurfaceView) {
        val density = resources.displayMetrics.density
        videoView.layoutParams = FrameLayout.LayoutParams(
            (viewModel.width * density).toInt(), (viewModel.height * density).toInt()
        ).apply {
            topMargin = (viewModel.top * density).toInt()
            leftMargin = (viewModel.left * density).toInt()
        }
        videoView.visibility = if (viewModel.videoHidden) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.video_view_group)!!.setBackgroundColor(viewModel.backgroundColor)
    }

    private fun send(code: Int, data: Bundle?) = resultReceiver?.send(code, data)

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        omidSession?.finishSession()
        webView.destroy()
        super.onDestroyView()
    }

    companion object {
        private const val TEMPLATE_TIMEOUT = 10_000L

        /** The template didn't become available in time: the ad failed, and its activity closes. */
        @JvmStatic
        fun onTimeout(fragment: WebViewFragment, error: TemplateTimeoutException) {
            fragment.send(3, Bundle().apply { putSerializable("error", error) })
            fragment.activity?.finish()
        }

        @JvmStatic
        internal fun getViewModel(fragment: WebViewFragment) = fragment.viewModel
    }
}

/** The view model of the shown ad, kept by the fragment or banner that shows it. */
internal fun adViewModel(owner: ViewModelStoreOwner, app: Application, id: String): AdViewModel =
    ViewModelProvider(owner, object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val dir = File(app.cacheDir, "braviria_ads")
            return DefaultAdsCache(app, BidId(id), dir, FileStore(dir)) as T
        }
    })[DefaultAdsCache::class.java]

/**
 * Shows an ad's template in the web view, with its clients, the event and video bridges; what happens to the ad goes to
 * [onCode] by result code.
 */
internal fun WebView.loadTemplate(
    html: String,
    webClient: BraviriaWebClient,
    chromeClient: AdsWebChromeClient,
    viewModel: AdViewModel,
    scope: CoroutineScope,
    onCode: (Int) -> Unit,
) {
    settings.javaScriptEnabled = true
    webViewClient = webClient
    webChromeClient = chromeClient
    AptEventBridge().attach(this, webClient, viewModel)
    AptVideoJsBridge().attach(this, webClient, viewModel)
    val envBridge = (Braviria.instance as BraviriaSdk).getDi().envBridge()
    envBridge.attach(this, webClient, viewModel)
    scope.launch { viewModel.eventFlow.collect(CommandRouter(envBridge)) }
    scope.launch {
        webClient.events.collect {
            if (it == "available") {
                viewModel.sendEvent(PageReadyEvent())
                viewModel.sendEvent(ViewAttachEvent())
                onCode(0)
            }
        }
    }
    scope.launch { chromeClient.eventSharedFlow.collect { viewModel.openUri(it as String, true) } }
    scope.launch { webClient.uriFlow.collect { viewModel.openUri(it.toString(), false) } }
    scope.launch {
        viewModel.eventFlow.collect { event ->
            when {
                event is AptEvent -> templateEventCode(event.name)?.let(onCode)
                event is ViewEvent.Tap -> onCode(1)
                event is LinkEvent || event is StringUrlEvent -> onCode(6)
            }
        }
    }
    loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
}

/** The result code of a template's event: click, start, complete, close. */
internal fun templateEventCode(name: String) = when (name) {
    "click" -> 1
    "start" -> 4
    "complete" -> 5
    "close" -> 2
    else -> null
}

/** The ad's web view client: tells when the page is available, and hands on the links it opens. */
class BraviriaWebClient : WebViewClient() {
    val events = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 4)
    val uriFlow = MutableSharedFlow<Uri>(extraBufferCapacity = 4)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        events.tryEmit("loading")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        events.tryEmit("available")
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        uriFlow.tryEmit(request.url)
        return true
    }
}

/** A popup's web view: its first page is the link the popup opens, handed to the chrome client's flow. */
class PopupWebViewClient(private val url: String?, private val chromeClient: AdsWebChromeClient) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        chromeClient.eventFlow.tryEmit(url ?: request.url.toString())
        view?.destroy()
        return true
    }
}
