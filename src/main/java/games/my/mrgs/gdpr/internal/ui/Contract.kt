/*
 * Splits the consent dialog into two halves. The View shows HTML, hides the loader and closes
 * itself. The Presenter loads content and, as the listener of GdprWebViewProcessor, receives the
 * page events.
 */
package games.my.mrgs.gdpr.internal.ui

import android.app.Activity
import android.content.Context
import androidx.annotation.MainThread
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
interface Contract {

	interface View {

		fun getActivity(): Activity?

		@MainThread
		fun closeDialog()

		fun onShowContent(content: String, mimeType: String, encoding: String)

		fun hideLoader()
	}

	interface Presenter : GdprWebViewProcessor.OnProcessorListener {

		val backgroundColor: Int

		fun loadContent(context: Context)

		fun onBackPressed()

		fun onDetach()
	}
}
