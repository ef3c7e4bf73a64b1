/*
 * Drives the consent dialog. It reads an HTML asset, runs it through HtmlPageBuilder with the show
 * options and hands the page to the view. Page events arrive from GdprWebViewProcessor through the
 * listener methods. The one outcome is posted to the main thread, sent to the ResultReceiver, and
 * then the view is closed.
 */
package games.my.mrgs.gdpr.internal.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.Log
import androidx.annotation.RestrictTo
import games.my.mrgs.gdpr.internal.HtmlPageBuilder
import games.my.mrgs.gdpr.internal.ShowOptions
import games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity
import java.util.concurrent.atomic.AtomicBoolean

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GdprPresenter(
	private var view: Contract.View?,
	private val showOptions: ShowOptions,
	private val resultReceiver: ResultReceiver,
) : Contract.Presenter {

	private val handler = Handler(Looper.getMainLooper())
	/**
	 * Ensures the result is sent at most once, whichever comes first: acceptance, a load error, a
	 * back press or a failed asset read.
	 */
	private var isDialogDismissed = AtomicBoolean(false)

	override val backgroundColor: Int
		get() = showOptions.backgroundColor

	/**
	 * Any exception, including an empty asset, counts as a refusal and ends the dialog through
	 * onAgreementAccepted(false).
	 */
	override fun loadContent(context: Context) {
		try {
			val htmlStr = context.assets.open(showOptions.fileName).bufferedReader().use {
				it.readText()
			}
			htmlStr.let {
				if (it.isNotEmpty()) {
					val html = HtmlPageBuilder(
						projectId = showOptions.projectId,
						publisher = showOptions.publisher,
						html = it,
						host = showOptions.host,
						localization = showOptions.localization
					).buildHtml()
					view?.onShowContent(html, "text/html", "utf-8")
				} else {
					throw IllegalStateException("html is empty")
				}
			}
		} catch (ex: Exception) {
			Log.e("MRGSGDPR", "Couldn't read html file from assets: " + showOptions.fileName, ex)
			onAgreementAccepted(false)
		}
	}

	override fun onAgreementAccepted(accepted: Boolean, contactAllowed: Boolean) {
		// compareAndSet lets only the first caller through, even across threads, and later calls
		// are ignored.
		if (isDialogDismissed.compareAndSet(false, true)) {
			handler.post {
				val resultCode = if (accepted) Activity.RESULT_OK else Activity.RESULT_CANCELED
				val data = Bundle().also {
					// The contact permission travels under the ADVERTISING_ACCEPT_RESULT key, next
					// to the OK or CANCELED code.
					it.putBoolean("ADVERTISING_ACCEPT_RESULT", contactAllowed)
				}
				resultReceiver.send(resultCode, data)
				// If onDetach has already run, the view is null, so only the result is sent.
				view?.closeDialog()
			}
		}
	}

	override fun onBackPressed() {
		onAgreementAccepted(accepted = false)
	}

	/**
	 * The presenter stops touching the fragment, but a post that is already queued still delivers
	 * the result.
	 */
	override fun onDetach() {
		view = null
	}

	override fun onOpenExternalLink(link: String): Boolean {
		Log.d("MRGSGDPR", "MRGSGDPRDialog - Opening external URL - $link")
		// With no activity attached, the link is dropped but is still reported as handled.
		view?.getActivity()?.let { activity ->
			if (showOptions.isExternalLinksInWebViewAllowed) {
				MRGSWebViewActivity.start(activity, "GDPR", link)
			} else {
				val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
				// Falls back to the in-app web view when no installed app can handle the VIEW
				// intent.
				if (browserIntent.resolveActivity(activity.packageManager) == null) {
					MRGSWebViewActivity.start(activity, "GDPR", link)
				} else {
					activity.startActivity(browserIntent)
				}
			}
		}
		// Always handled here, so the dialog's WebView never loads the link itself
		return true
	}

	override fun onPageFinished() {
		view?.hideLoader()
	}

}
