/*
 * Handles incoming ACTION_VIEW links by reading three query parameters: content, uri and browser.
 * With content, the whole link is saved in private shared preferences under openHubUri, and the
 * app's launch activity is started. With uri, that address is opened in an outside viewer, and the
 * viewer is pinned to the named browser package when it is installed. A userId is first appended
 * for my.games hosts. If the pinned start throws, it is retried once with no package set. Every
 * VIEW intent ends with finish(), whether or not it carried usable data.
 */
package games.my.mrgs.authentication.mygames.internal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.safedk.android.utils.Logger
import games.my.mrgs.MRGSUsers

class MarketLoginActivity : AppCompatActivity() {

    private fun enrichUriWithUserId(uriString: String): String {
        return try {
            val uri = Uri.parse(uriString)
            val currentUserId = MRGSUsers.getInstance().currentUserId
            // The user's id goes to MY.GAMES pages alone, never to another site that a link names.
            val host = uri.host.orEmpty()
            if (currentUserId.isNullOrEmpty() || (host != "my.games" && !host.endsWith(".my.games"))) {
                uriString
            } else if (uri.getQueryParameter("userId") != null) {
                uriString
            } else {
                uri.buildUpon()
                    .appendQueryParameter("userId", currentUserId)
                    .build()
                    .toString()
            }
        } catch (e: Exception) {
            Log.w("MarketLoginActivity", "Failed to enrich URI with userId", e)
            uriString
        }
    }

    /**
     * The retry in the catch calls this again with browser null. On that call hasBrowser stays
     * false, so the recursion stops after one extra attempt. The retry re-enriches the original
     * string rather than reusing redirectUriString.
     */
    private fun redirectToUri(uriString: String, browser: String? = null) {
        val redirectUriString = enrichUriWithUserId(uriString)
        Log.d(
            "MarketLoginActivity", "MRGService Start redirect to $redirectUriString, browser: $browser"
        )
        val intent = getRedirectIntent(Uri.parse(redirectUriString))
        // Set only once the package is confirmed installed, so it tells the catch whether the
        // failure happened with a pinned package.
        var hasBrowser = false
        try {
            if (isBrowserPackageInstall(this, browser)) {
                hasBrowser = true
                intent.setPackage(browser)
            }
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, intent)
        } catch (e: Exception) {
            if (hasBrowser) {
                redirectToUri(uriString)
            } else {
                Log.e("MarketLoginActivity", "No browser found to handle redirect", e)
            }
        }
    }

    /**
     * The link is stored only when the package has a launch intent. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so the value is readable before
     * the launched activity starts.
     */
    private fun startMainActivity(uri: Uri) {
        val launchIntent = this.packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            val sharedPreferences = getSharedPreferences("openHubSharedPreferences", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("openHubUri", uri.toString())
            editor.apply()

            // This assignment replaces every flag the launch intent carried, leaving only
            // FLAG_ACTIVITY_NEW_TASK.
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            Log.d("MarketLoginActivity", "Start intent: $launchIntent")
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, launchIntent)
        } else {
            Log.d("MarketLoginActivity", "Don't find LaunchIntent for package: $packageName.")
        }
    }

    /**
     * Intents whose action is not ACTION_VIEW are ignored entirely. If both parameters are
     * present, content wins: "?content=a&uri=b" goes to startMainActivity. The browser parameter
     * only matters on the uri path.
     */
    private fun handleIntent(intent: Intent) {
        if (Intent.ACTION_VIEW == intent.action) {
            val intentData = intent.data
            Log.d("MarketLoginActivity", "Link data: $intentData")

            intentData?.let { data ->
                val content = data.getQueryParameter("content")
                val uri = data.getQueryParameter("uri")
                val browser = data.getQueryParameter("browser")

                if (content != null) {
                    // The full link is passed, not the value of the content parameter.
                    startMainActivity(data)
                } else if (uri != null) {
                    redirectToUri(uri, browser)
                } else {
                    Log.d("MarketLoginActivity", "No content or uri parameter in intent data.")
                }
            }
            // Reached for null data and for links with neither parameter too, so a VIEW launch
            // never leaves this activity on screen.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MarketLoginActivity", "Start")
        handleIntent(intent)
    }

    /**
     * A link delivered to an already running instance takes the same path as one that creates it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handleIntent(intent)
    }

    companion object {
        // Logs the call, then starts the activity unless the intent is null.
        @JvmStatic
        fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

}
