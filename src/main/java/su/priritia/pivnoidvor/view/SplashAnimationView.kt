/*
 * Plays a bitmap frame animation centred in the view. build stores the listener, loads the frames
 * through ZipOpenHelper and starts a ValueAnimator. The animator steps current from 0 to 61 over
 * 2000 ms and invalidates on each step, so onDraw paints that frame. At frame 61 onDraw invokes
 * the listener once and restarts the animator, so the frames loop.
 */
package su.priritia.pivnoidvor.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import su.priritia.pivnoidvor.helpers.ZipOpenHelper

class SplashAnimationView : View {

    private fun startAnimation() {
        // onDraw indexes listOfPaint with values up to 61, so the loaded list needs at least 62
        // bitmaps.
        animator = ValueAnimator.ofInt(0, 61).apply {
            duration = 2000
            addUpdateListener {
                current = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    private lateinit var animator: ValueAnimator

    interface SplashAnimationListener {
        fun animationEnd()
    }

    fun build(listener: (() -> Unit)?) {
        this.listener = listener
        listOfPaint = ZipOpenHelper.loadPhotos(context)
        startAnimation()
    }

    private lateinit var listOfPaint: List<Bitmap>
    var paint: Paint = Paint()
    var current = 0
    var listener: (() -> Unit)? = null

    /**
     * Keeps the listener to the first pass, though the animation restarts each time it ends.
     */
    var callbackCalled = false

    var centerX = 0f
    var centerY = 0f

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // Drawing before build would read the uninitialised lateinit list.
        val bm = listOfPaint[current]

        // E.g. a 400-wide view and a 100-wide bitmap give centerX 150.
        centerX = (width - bm.width) / 2f
        centerY = (height - bm.height) / 2f

        canvas?.drawBitmap(bm,
                centerX,
                centerY,
                paint)

        // last frame: notify the listener once, then loop the animation
        if (current == 61) {
            if (!callbackCalled) {
                listener?.invoke()
                callbackCalled = true
            }
            animator.start()
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context) : super(context)
}
