/*
 * Turns the consent page's WebView navigation into listener calls. A navigation to about:blank is
 * read as the page's answer, and its URL is checked for checkboxAgree and checkboxContact after
 * 128 ms. Other URLs go to onOpenExternalLink, and load errors are reported as a refusal.
 */
package games.my.mrgs.gdpr.internal.ui

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
class GdprWebViewProcessor(private val listener: OnProcessorListener) : WebViewClient() {

	private val handler = Handler(Looper.getMainLooper())
	/**
	 * Once set, every later navigation is swallowed, so the answer comes only from the first
	 * about:blank URL.
	 */
	private var isFinishing = false

	override fun onPageFinished(view: WebView, url: String) {
		super.onPageFinished(view, url)
		listener.onPageFinished()
	}

	override fun onReceivedError(view: WebView, errorCode: Int, desc: String, failingUrl: String) {
		Log.d("MRGSGDPR", "MRGSGDPRDialog#onReceivedError: $desc ($errorCode)")
		listener.onAgreementAccepted(accepted = false)
	}

	override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
		if (isFinishing) return true
		// For example, "about:blank?checkboxAgree&checkboxContact" gives accepted true and
		// contactAllowed true, while a URL with only checkboxAgree gives contactAllowed false.
		return if (url.startsWith("about:blank")) {
			isFinishing = true
			handler.postDelayed({ dismissIfNeeded(url) }, 128L)
			true
		} else {
			listener.onOpenExternalLink(url)
		}
	}

	private fun dismissIfNeeded(url: String) {
		val isAdvertiseAccepted = url.contains("checkboxAgree")
		val isContactAllowed = url.contains("checkboxContact")
		// Without checkboxAgree, no call is made from here.
		if (isAdvertiseAccepted) {
			listener.onAgreementAccepted(accepted = true, contactAllowed = isContactAllowed)
		}
	}

	interface OnProcessorListener {
		fun onAgreementAccepted(accepted: Boolean, contactAllowed: Boolean = false)
		fun onOpenExternalLink(link: String): Boolean
		fun onPageFinished()
	}
}
