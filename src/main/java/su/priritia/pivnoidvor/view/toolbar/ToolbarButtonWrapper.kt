package su.priritia.pivnoidvor.view.toolbar

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import su.priritia.pivnoidvor.view.Button

/**
 * A toolbar icon button inside its own frame, so the toolbar keeps the spacing between buttons.
 */
class ToolbarButtonWrapper(context: Context) : FrameLayout(context) {

    private val button = Button(context)

    init {
        addView(
            button,
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
    }

    fun setIcon(@DrawableRes icon: Int) {
        button.setIcon(icon)
    }

    fun setListener(l: () -> Unit) {
        button.setOnClickListener { l() }
    }
}
