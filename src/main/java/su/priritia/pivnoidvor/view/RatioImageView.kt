/*
 * An image view whose height follows its width by ratio, read from index 0 of the RatioImageView
 * styleable, where 0 means off. Once a drawable is set and ratio is nonzero, height is ratio times
 * the width spec size, truncated: a width of 1080 at ratio 0.333 gives 359. Otherwise the normal
 * measurement applies.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import su.priritia.pivnoidvor.R

class RatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * Setting this does not request a new layout; the new value takes effect at the next measure.
     */
    var ratio: Float = DEFAULT_RATIO

    companion object {
        const val DEFAULT_RATIO = 0F
    }

    init {
        readAttr(attrs, defStyleAttr)
    }

    private fun readAttr(attrs: AttributeSet?, defStyleAttr: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.RatioImageView, defStyleAttr, 0).apply {
            ratio = getFloat(0, DEFAULT_RATIO)
            recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height follows width by the given ratio once an image is set
        if (drawable != null && ratio != DEFAULT_RATIO) {
            val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
            val heightNew = (ratio * measuredWidth).toInt()

            setMeasuredDimension(measuredWidth, heightNew)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
