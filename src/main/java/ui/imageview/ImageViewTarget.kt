/*
 * Binds an ImageView as a drawable target, reading and writing its drawable and comparing targets
 * by the view they wrap.
 */
package ui.imageview

import android.graphics.drawable.Drawable
import android.widget.ImageView

open class ImageViewTarget(
    private val imageView: ImageView
) : ViewTarget() {
    override fun setDrawable(drawable: Drawable?) {
        getView().setImageDrawable(drawable)
    }

    override fun getDrawable(): Drawable? = getView().drawable

    /**
     * Two targets over the same ImageView are equal and share a hash, matching hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageViewTarget) return false

        return getView() == other.getView()
    }

    override fun getView(): ImageView = imageView

    override fun hashCode(): Int = getView().hashCode()
}
