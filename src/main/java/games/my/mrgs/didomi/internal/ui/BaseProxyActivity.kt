/*
 * Hosts Didomi SDK dialogs in a bare activity whose lifetime follows the subclass's Didomi event
 * listener. The listener is registered in onCreate and removed either when a subclass calls
 * closeActivity or in onDestroy.
 */
package games.my.mrgs.didomi.internal.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import io.didomi.sdk.Didomi
import io.didomi.sdk.events.EventListener

/**
 * Base activity class for opening Didomi SDK dialogs
 */
internal abstract class BaseProxyActivity : AppCompatActivity() {
    /**
     * Must be non-null before onCreate runs, since it is registered with !!. It is set to null
     * once released, so removal happens at most once.
     */
    protected abstract var didomiListener: EventListener?

    private fun releaseListener() {
        didomiListener?.let {
            Didomi.getInstance().removeEventListener(it)
        }
        didomiListener = null
    }

    protected fun closeActivity() {
        // The isFinishing guard keeps repeated hide events from finishing the activity twice.
        if (!isFinishing) {
            releaseListener()
            finish()
        }
    }

    override fun onBackPressed() {
        // Back presses are ignored
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Didomi.getInstance().addEventListener(didomiListener!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseListener()
    }
}
