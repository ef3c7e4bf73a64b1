/*
 * Hosts the consent WebView as a DialogFragment. show() packs the options and the receiver into
 * the arguments, and onCreate builds the presenter from them. onCreateView lays out an invisible
 * WebView under a centered spinner. onViewCreated asks the presenter to load content, which comes
 * back through onShowContent. Once the page finishes, hideLoader swaps the spinner for the page,
 * and the presenter ends things through closeDialog.
 */
package games.my.mrgs.gdpr.internal.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import games.my.mrgs.authentication.internal.utils.LogcatWebChromeClient
import games.my.mrgs.gdpr.R
import games.my.mrgs.gdpr.internal.ShowOptions
import games.my.mrgs.gdpr.internal.utils.applyFullScreenMode
import games.my.mrgs.gdpr.internal.utils.hide
import games.my.mrgs.gdpr.internal.utils.show

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class MRGSGDPRDialog : DialogFragment(), Contract.View {

	private val handler = Handler(Looper.getMainLooper())
	private var presenter: Contract.Presenter? = null
	/**
	 * Set in onCreateView, and closeDialog and onShowContent rely on that having already run.
	 */
	private lateinit var webView: WebView
	private lateinit var progressBar: ProgressBar

	@MainThread
	override fun closeDialog() {
		webView.stopLoading()
		if (dialog == null) {
			showsDialog = false
		}
		// The state-loss variant lets the dismissal go through even after the activity has saved
		// its state.
		dismissAllowingStateLoss()
	}

	override fun hideLoader() {
		// Waits 50 ms after the page finishes before revealing it.
		handler.postDelayed({
			progressBar.hide()
			webView.show()
		}, 50L)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		Log.d("MRGSGDPR", "MRGSGDPRDialog#onCreate")
		// Throws if the fragment was created without the arguments that show() puts in.
		val showOptions = requireNotNull(arguments?.getParcelable<ShowOptions>(KEY_OPTIONS))
		val resultReceiver = requireNotNull(arguments?.getParcelable<ResultReceiver>(KEY_RECEIVER))

		presenter = GdprPresenter(this, showOptions, resultReceiver)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

		// The back key is routed to the presenter, which reports a refusal and closes the dialog,
		// instead of the default cancel.
		return object : Dialog(activity!!, R.style.GDPRTheme) {

			override fun onBackPressed() {
				presenter!!.onBackPressed()
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		val context = inflater.context
		val rootView = FrameLayout(context)

		rootView.setBackgroundColor(presenter!!.backgroundColor)
		val viewTreeObserver = rootView.viewTreeObserver
		// Full-screen mode is reapplied on every window focus change.
		viewTreeObserver.addOnWindowFocusChangeListener {
			applyFullScreenMode(this@MRGSGDPRDialog)
		}

		webView = WebView(rootView.context).apply {
			visibility = View.INVISIBLE
			layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			isVerticalScrollBarEnabled = true
			isHorizontalScrollBarEnabled = false
			// The presenter doubles as the client's listener, so load errors, links and the
			// about:blank answer all reach it.
			webViewClient = GdprWebViewProcessor(presenter!!)
			webChromeClient = LogcatWebChromeClient("MRGSGDPR")
		}
		val webSettings = webView.settings

		webSettings.javaScriptEnabled = true
		webSettings.domStorageEnabled = true
		// A minimum of 1 leaves font sizing to the page.
		webSettings.minimumFontSize = 1
		webSettings.minimumLogicalFontSize = 1

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The setting exists only from API 26, hence the version check.
			webSettings.safeBrowsingEnabled = false
		}


		rootView.addView(webView)
		progressBar = ProgressBar(rootView.context).apply {
			visibility = View.VISIBLE
			layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
				gravity = Gravity.CENTER
			}
		}

		// It is added after the WebView, so the spinner draws on top of it.
		rootView.addView(progressBar)
		return rootView
	}

	override fun onDestroyView() {
		presenter?.onDetach()
		presenter = null
		super.onDestroyView()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// Instance state is deliberately not saved
	}

	override fun onShowContent(content: String, mimeType: String, encoding: String) {
		// Loaded as data with no base URL and no history URL.
		webView.loadDataWithBaseURL(null, content, mimeType, encoding, null)
	}

	override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
		// The activity is used as the Context for reading the asset, and this throws if the
		// fragment is detached.
		presenter!!.loadContent(activity!!)
	}

	companion object {
		private const val KEY_RECEIVER = "receiver"
		private const val KEY_OPTIONS = "show_options"

		/**
		 * Uses the platform fragment manager with the tag "MRGSGDPR".
		 */
		fun show(activity: Activity, showOptions: ShowOptions, receiver: ResultReceiver) {
			MRGSGDPRDialog().also {
				it.arguments = Bundle().apply {
					putParcelable(KEY_RECEIVER, receiver)
					putParcelable(KEY_OPTIONS, showOptions)
				}
			}.show(activity.fragmentManager, "MRGSGDPR")
		}
	}
}
