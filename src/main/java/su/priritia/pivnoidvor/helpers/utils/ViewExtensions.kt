/*
 * Extension helpers for views: a null-tolerant setImageResource, text styling and image loading
 * that delegate to Utils, and background builders. addBackgroundRect fills a rounded
 * GradientDrawable. The ripple helpers wrap the current background in an unmasked RippleDrawable
 * and return a view with no background unchanged, while addClickableColor sets a pressed-state
 * selector in that case. The builders return the receiver so calls can be chained.
 */
package su.priritia.pivnoidvor.helpers.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import java.util.Arrays

import su.priritia.pivnoidvor.R

fun ImageView.setImageResource(res: Int?) {
    // A null resource leaves the current image in place.
    if (res == null) return
    // Member functions win over extensions, so this calls ImageView's own setImageResource(Int)
    // rather than recursing into this function.
    setImageResource(res!!)
}

fun TextView.strikeThrough() {
    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
}

fun TextView.toUpperCaseFirstWord() {
    // idx is the index of the first space, and every character before it is uppercased, so "hello
    // world" becomes "HELLO world"; with no space idx is -1 and nothing changes.
    val idx = text.indexOfFirst { it.toString() == " " }
    text = text.mapIndexed { index, c -> if (index < idx) c.toUpperCase() else c }.joinToString("") { "$it" }
}

fun TextView.recolor(start: Int, end: Int, color: Int, toUpperCase: Boolean = false): TextView {
    Utils.recolor(this, start, end, color, toUpperCase)
    return this
}

fun TextView.clickSpan(start: Int, end: Int, l: () -> Unit): TextView {
    return Utils.setUnderLineWithListener(this, start, end, l)
}

fun TextView.recolorFirstWord(color: Int) {
    Utils.recolorFirstWord(this, color)
}

fun ImageView.loadByPicasso(url: String?, id: Int) {
    Utils.loadImage(this, url, id)
}

fun ImageView.loadByPicasso(url: String?, d: Drawable) {
    Utils.loadImage(this, url, d)
}

fun ImageView.loadByPicasso(url: String?) {
    Utils.loadImage(this, url)
}

/**
 * cornersRadius is a dimension resource id, not a pixel value, and solidColor defaults to opaque
 * white.
 */
fun View.addBackgroundRect(
    solidColor: Int = 0xFFFFFFFF.toInt(),
    cornersRadius: Int = R.dimen.size_2
): View {
    val drawable = getRectWithCorners(context, cornersRadius)
    drawable.setColor(solidColor)
    this.background = drawable
    return this
}

private fun getRectWithCorners(context: Context, cornerRadius: Int): GradientDrawable {
    val result = GradientDrawable()
    result.shape = GradientDrawable.RECTANGLE
    val radius = context.resources.getDimensionPixelSize(cornerRadius).toFloat()
    // The eight values give the x and y radius of each of the four corners, all equal here.
    result.cornerRadii = floatArrayOf(
        radius, radius, radius, radius,
        radius, radius, radius, radius
    )
    return result
}

fun <V : View> V.addClickable(@ColorRes colorRes: Int): V {
    return addClickableColor(ContextCompat.getColor(context, colorRes))
}

fun <V : View> V.addClickableColor(@ColorInt color: Int): V {
    // An existing background becomes the ripple's content; with no background, a pressed-state
    // color selector is set instead.
    val content = this.background
    content?.let { _ ->
        this.background = RippleDrawable(ColorStateList.valueOf(color), content, null)
    } ?: run {
        addBackgroundSelector(color)
    }
    return this
}

private fun getRippleMask(color: Int): Drawable {
    val outerRadii = FloatArray(8)
    Arrays.fill(outerRadii, 3f)
    val r = RoundRectShape(outerRadii, null, null)
    val shapeDrawable = ShapeDrawable(r)
    shapeDrawable.paint.color = color
    return shapeDrawable
}

/**
 * Color-resource variant of addRippleColor; a view with no background is returned unchanged.
 */
fun <V : View> V.addRipple(@ColorRes color: Int): V {
    val content = background
    content?.let { _ ->
        this.background =
            RippleDrawable(ColorStateList.valueOf(this.resources.getColor(color)), content, null)
    }
    return this
}

fun <V : View> V.addRippleColor(@ColorInt color: Int): V {
    val content = background
    content?.let { _ ->
        this.background =
            RippleDrawable(ColorStateList.valueOf(color), content, null)
    }
    return this
}

fun <V : View> V.addBackgroundSelector(@ColorInt color: Int): V {
    val stateListDrawable = StateListDrawable()
    stateListDrawable.setExitFadeDuration(250)
    stateListDrawable.setEnterFadeDuration(250)
    // The pressed entry must be added before the empty state set, because StateListDrawable uses
    // the first matching entry and an empty set matches every state; the fallback color 0 is
    // transparent.
    stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(color))
    stateListDrawable.addState(intArrayOf(), ColorDrawable(0))
    this.background = stateListDrawable
    return this
}

/**
 * Builds the same selector as addBackgroundSelector, but reads the pressed color from a color
 * resource.
 */
fun <V : View> V.addBackgroundSelectorRes(@ColorRes color: Int): V {
    val stateListDrawable = StateListDrawable()
    stateListDrawable.setExitFadeDuration(250)
    stateListDrawable.setEnterFadeDuration(250)
    stateListDrawable.addState(
        intArrayOf(android.R.attr.state_pressed),
        ColorDrawable(this.resources.getColor(color))
    )
    stateListDrawable.addState(intArrayOf(), ColorDrawable(0))
    this.background = stateListDrawable
    return this
}
