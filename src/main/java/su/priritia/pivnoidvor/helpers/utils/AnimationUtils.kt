/*
 * Both animations resize the view by setting layoutParams.height from applyTransformation and
 * calling requestLayout on each frame. willChangeBounds tells the framework that the view's bounds
 * change. expand measures the view first to learn its end height; collapse starts from the height
 * of the last measure.
 */
package su.priritia.pivnoidvor.helpers.utils

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Height animations: expand shows a view growing from 0 to its wrap_content height, collapse
 * shrinks it to 0 and then hides it (GONE).
 */
object AnimationUtils {

    private const val DEFAULT_DURATION = 350

    @JvmStatic
    fun expand(v: View, duration: Int) {
        val parentWidth = (v.parent as? View)?.width ?: 0
        // Measures at the parent's exact width, so wrapping text gets its real height. If the
        // parent has no width yet, or is not a View, the width is left unconstrained.
        val widthSpec = if (parentWidth > 0)
            View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
        else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val targetHeight = v.measuredHeight

        // Height 1, not 0: some versions skip laying out a view of height 0.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The last frame goes back to WRAP_CONTENT so that later content changes can
                // resize the view. Before that, a target of 200 at time 0.5 gives a height of 100.
                v.layoutParams.height = if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT
                else (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean = true
        }
        a.duration = duration.toLong()
        v.startAnimation(a)
    }

    @JvmStatic
    @JvmOverloads
    fun collapse(v: View, duration: Int = DEFAULT_DURATION) {
        // A view that was never measured gives 0, so the animation only hides it at the end.
        val initialHeight = v.measuredHeight
        val a = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    // The height from the last frame stays in layoutParams; expand sets it again
                    // before showing the view.
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean = true
        }
        a.duration = duration.toLong()
        v.startAnimation(a)
    }
}
