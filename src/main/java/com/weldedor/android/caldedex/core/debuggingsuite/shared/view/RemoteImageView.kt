/*
 * An ImageView that loads a picture from a URL through the shared ImageDownloader and shows each
 * bitmap the flow emits, or a fallback drawable when it emits null. Only one load runs at a time:
 * a new URL, detaching from the window or onViewRecycled cancels the current job.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.ImageDownloader
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class RemoteImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ImageView(context, attrs, defStyleAttr, defStyleRes) {

    private val imageDownloader: ImageDownloader = ServiceLocator.imageDownloader.value

    private var loadJob: Job? = null

    // The image is set on the view, so the load is collected on the main thread.
    private val scope = CoroutineScope(CoroutineContextProvider().viewModelContext.value)

    init {
        // Attaching again does not restart a cancelled load; setImageUrl must be called again.
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener{
            override fun onViewAttachedToWindow(view: View) {}

            override fun onViewDetachedFromWindow(view: View) {
                loadJob?.cancel()
                loadJob = null
            }
        })
    }

    /**
     * Cancels the load but keeps the current drawable, so a reused view no longer gets images from
     * the earlier URL.
     */
    fun onViewRecycled(){
        loadJob?.cancel()
        loadJob = null
    }

    fun setImageUrl(url: String) {
        loadJob?.cancel()
        loadJob = null
        // Clears the old picture so it does not show while the new URL loads.
        setImageDrawable(null)

        loadJob = scope.launch {
            // The flow may emit more than once, and each value replaces the shown image.
            imageDownloader.getImage(url).collect { imageData ->
                if (imageData != null){
                    setImageBitmap(imageData)
                } else {
                    setImageResource(R.drawable.com_weldedor_drawable_baseline_image_not_supported)
                }

            }
        }

    }
}
