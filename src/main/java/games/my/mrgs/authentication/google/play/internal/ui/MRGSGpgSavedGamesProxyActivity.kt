/*
 * Runs another activity for a result on a caller's behalf and forwards the outcome through a
 * ResultReceiver. start() packs the target intent and the receiver into one bundle under
 * EXTRA_DATA. On first creation onCreate validates that bundle and launches the target, and the
 * launcher callback sends the result code plus the returned intent, then finishes. If the activity
 * finishes before any result arrives, onDestroy sends RESULT_CANCELED. wasResultSent lets only the
 * first of these two paths send anything.
 */
package games.my.mrgs.authentication.google.play.internal.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.BundleCompat

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService

import java.util.concurrent.atomic.AtomicBoolean

internal class MRGSGpgSavedGamesProxyActivity : AppCompatActivity() {

    /**
     * Registered during construction so the callback exists before the activity starts and can
     * still receive a result after recreation; the lambda reads the fields declared below only
     * when it runs.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (wasResultSent.compareAndSet(false, true)) {
            val data = Bundle().apply {
                putParcelable(EXTRA_DATA, result.data)
            }
            resultReceiver?.send(result.resultCode, data)
            finish()
        }
    }
    private var extraData: Bundle? = null
    private var resultReceiver: ResultReceiver? = null
    private val wasResultSent = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MRGSLog.d("MRGSGpgSavedGamesProxyActivity#onCreate")

        // No receiver has been read yet, so the onDestroy that follows finish sends nothing.
        if (!MRGService.getInstance().isInitialized) {
            Log.d(TAG, "MRGService is not initialized yet")
            finish()
            return
        }

        // Launching only on first creation keeps a recreated activity from opening the target a
        // second time.
        if (savedInstanceState == null) {
            extraData = intent?.getBundleExtra(EXTRA_DATA)
            if (extraData == null || extraData!!.isEmpty) {
                MRGSLog.error("$TAG extra data cannot be null or empty.")
                finish()
                return
            }
            val intentToLaunch = BundleCompat.getParcelable(extraData!!, EXTRA_INTENT_TO_LAUNCH, Intent::class.java)
            if (intentToLaunch == null) {
                MRGSLog.error("$TAG intentToLaunch cannot be null.")
                finish()
                return
            }
            resultReceiver = BundleCompat.getParcelable(extraData!!, EXTRA_RESULT_RECEIVER, ResultReceiver::class.java)
            if (resultReceiver == null) {
                MRGSLog.error("$TAG resultReceiver cannot be null.")
                finish()
                return
            }
            // Launch the requested activity and forward its result.
            launcher.launch(intentToLaunch)
        } else {
            // The receiver field is not saved in state, so it is read again from the original
            // intent to serve the pending result.
            resultReceiver = intent?.getBundleExtra(EXTRA_DATA)?.let {
                BundleCompat.getParcelable(it, EXTRA_RESULT_RECEIVER, ResultReceiver::class.java)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Finished before a result arrived: the caller gets RESULT_CANCELED with a null bundle.
        if (isFinishing && wasResultSent.compareAndSet(false, true)) {
            MRGSLog.error("$TAG#onDestroy")
            resultReceiver?.send(Activity.RESULT_CANCELED, null)
        }
    }

    companion object {

        /**
         * The receiver goes into the bundle as a Parcelable and comes back in onCreate through the
         * same keys.
         */
        fun start(context: Context, intentToLaunch: Intent, resultReceiver: ResultReceiver) {
            val intent = Intent(context, MRGSGpgSavedGamesProxyActivity::class.java).apply {
                putExtra(
                    EXTRA_DATA,
                    Bundle().apply {
                        putParcelable(EXTRA_INTENT_TO_LAUNCH, intentToLaunch)
                        putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver)
                    },
                )
            }
            context.startActivity(intent)
        }
    }
}
