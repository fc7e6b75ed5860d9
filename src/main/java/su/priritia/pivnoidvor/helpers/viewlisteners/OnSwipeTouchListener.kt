/*
 * Each touch event goes to a GestureDetector. Its listener tests every fling and calls onSwipeLeft
 * when the fling qualifies; subclasses override onSwipeLeft.
 */
package su.priritia.pivnoidvor.helpers.viewlisteners

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Calls onSwipeLeft for a fast, mostly horizontal fling from right to left.
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(context, GestureListener())

    override fun onTouch(v: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    open fun onSwipeLeft() {}

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        // Without consuming the down event the detector never sees the fling.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // With no recorded down event there is no start point, so no swipe.
            if (e1 == null) return false
            val dx = e2.x - e1.x
            val dy = e2.y - e1.y
            // All four must hold: more horizontal than vertical travel, over 100 px of travel,
            // horizontal speed over 100 px/s, and leftward motion. For example, x going from 400
            // to 250 with dy of 30 qualifies if the fling is fast enough.
            if (abs(dx) > abs(dy) && abs(dx) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD && dx < 0) {
                onSwipeLeft()
                return true
            }
            return false
        }
    }

    companion object {
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
