/*
 * A horizontal, vertically centred toolbar view that inflates its own layout and reads its title,
 * arrow navigation and background colour from XML attributes. It also offers a small builder for
 * action buttons. Calling buttons clears any earlier icons and runs the block, which collects
 * Button specs into buttonsList. It then inflates one ImageView per spec, in the order they were
 * declared. buttonsList is shared between the inner Buttons builder and buttons(), and it is
 * rebuilt on every call.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.view.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.drabenex.caldedex.core.R

internal class LoomitToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    private val buttonsList = mutableListOf<Button>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Inflation must come before reading attributes, because setTitle and
        // showNavigationAsArrow look up child views by id.
        inflate(context, R.layout.com_weldedor_layout_toolbar, this)
        context.obtainStyledAttributes(attrs, R.styleable.X3MToolbar, defStyle, defStyleRes).apply {
            getString(R.styleable.X3MToolbar_title)?.let { setTitle(it) }
            if (getBoolean(R.styleable.X3MToolbar_showNavigationAsArrow, false)) {
                showNavigationAsArrow()
            }
            // Transparent counts as unset, so an explicit transparent colour leaves the background
            // as the layout defines it.
            getColor(R.styleable.X3MToolbar_color, Color.TRANSPARENT).takeIf { it != Color.TRANSPARENT }?.let { setBackgroundColor(it) }
            recycle()
        }
    }

    fun buttons(block: Buttons.() -> Unit) {
        val container = findViewById<LinearLayout>(R.id.buttonsContainer)
        // Clearing both the views and the list makes a repeated call replace the buttons rather
        // than append to them.
        container.removeAllViews()
        buttonsList.clear()

        block(Buttons())

        buttonsList.forEach { button ->
            val view = LayoutInflater.from(context).inflate(R.layout.com_weldedor_layout_toolbar_button, container, false) as ImageView
            button.id?.let { view.id = it }
            button.icon?.let { view.setImageResource(it) }
            // contentDescription holds a string resource id, and it is resolved to text here.
            button.contentDescription?.let { view.contentDescription = view.context.getString(it) }
            view.setOnClickListener { button.action() }

            container.addView(view)
        }
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.title).text = title
    }

    fun setNavigationAction(action: () -> Unit) {
        findViewById<ImageView>(R.id.navigationButton).setOnClickListener { action() }
    }

    /**
     * This also forces the button visible, whatever visibility the layout gave it.
     */
    fun showNavigationAsArrow() {
        findViewById<ImageView>(R.id.navigationButton).apply {
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.com_weldedor_drawable_baseline_arrow_back))
            visibility = VISIBLE
        }
    }

    /**
     * button() only appends a spec to the enclosing toolbar's buttonsList, and views are created
     * after the buttons block returns.
     */
    inner class Buttons {
        fun button(block: Button.() -> Unit) {
            buttonsList.add(Button().apply(block))
        }
    }

    /**
     * Null fields leave the inflated view's defaults in place, and action defaults to a no-op.
     */
    inner class Button {
        var id: Int? = null
        var icon: Int? = null
        var contentDescription: Int? = null
        var action: () -> Unit = {}
    }

}
