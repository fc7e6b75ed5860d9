/*
 * Shows a registration footer with a step counter and a next/done button. The button's
 * clickability and text colour follow a predicate supplied by the caller. The views are looked up
 * in build, so setState, setStep and update need build to have run first. A click runs the
 * ICommandVoid given to setListener.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid

class RegBottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomView(context, attrs, defStyleAttr) {

    /**
     * Each constant carries the string resource shown on the button.
     */
    enum class State(val text: Int) {
        NEXT(R.string.next),
        DONE(R.string.done)
    }

    private enum class TextColor(val textColor: Int) {
        DISABLED(R.color.reg_bottom_bar_text_disabled),
        ENABLED(R.color.black)
    }

    init {
        setMatchWrap()
    }

    private lateinit var tvRegBarStep: TextView
    private lateinit var tvRegBarNext: TextView
    private lateinit var listener: ICommandVoid
    /**
     * Only read in update, so the button reflects the predicate only as of the last update or
     * setPredicate call.
     */
    private lateinit var checker: () -> Boolean

    override fun build(v: FrameLayout) {
        tvRegBarNext = v.findViewById(R.id.tvRegBarNext)
        tvRegBarStep = v.findViewById(R.id.tvRegBarStep)
        // The lambda reads listener at click time, so setListener may follow build but must
        // precede the first click.
        tvRegBarNext.setOnClickListener { listener.exec() }
    }

    override fun getLayoutRes(): Int = R.layout.view_reg_bottom_bar

    fun setState(s: State) {
        tvRegBarNext.setText(s.text)
    }

    fun setStep(current: Int, total: Int) {
        // Current and total fill the string's two placeholders in that order, e.g. 2 and 5.
        tvRegBarStep.text = resources.getString(R.string.step_x_from_x, current, total)
    }

    fun update() {
        // Disabling only turns off clicks and greys the text; the view itself stays enabled.
        tvRegBarNext.isClickable = checker()
        if (checker()) tvRegBarNext.setTextColor(resources.getColor(TextColor.ENABLED.textColor)) else tvRegBarNext.setTextColor(resources.getColor(TextColor.DISABLED.textColor))
    }

    fun setPredicate(check: () -> Boolean) {
        this.checker = check
        update()
    }

    fun setListener(l: ICommandVoid) {
        listener = l
    }
}
