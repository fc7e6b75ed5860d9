/*
 * Shows a cart badge with the number of cart entries whose count is positive, and receives the
 * cart list as an RxJava Observer. onNext filters and counts each emitted list and passes the
 * result to setData, which shows or hides the badge. The held Disposable is released when the view
 * leaves the window.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.test.CartItemWithCount

class CartWithCounter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CustomView(
    context,
    attrs
), Observer<List<CartItemWithCount>>
{
    private var disposable: Disposable? = null

    init {
        setWrapWrap()
    }

    private lateinit var tvCartCount: TextView
    override fun getLayoutRes(): Int {
        return R.layout.view_cart_with_counter
    }

    override fun build(v: FrameLayout) {
        tvCartCount =
            v.findViewById(R.id.tvCartCount)
        update()
    }

    /**
     * Takes visibility from the text already in the view: the badge is hidden when the text is
     * empty or "0". The text must be an integer string, because parseInt throws otherwise.
     */
    fun update() {
        if (tvCartCount.text.isNotEmpty()) {
            if (Integer.parseInt(tvCartCount.text.toString()) == 0)
                tvCartCount.visibility = View.GONE
            else
                tvCartCount.visibility = View.VISIBLE
        } else {
            tvCartCount.visibility = View.GONE
        }

    }

    fun setData(count: Int) {
        if (count > 0) {
            tvCartCount.visibility = View.VISIBLE
            tvCartCount.text = count.toString()
        } else {
            // When hidden, the previous number stays in the text view.
            tvCartCount.visibility = View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable?.dispose()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Only one subscription is held: a new one disposes the previous one before replacing it.
     */
    override fun onSubscribe(d: Disposable) {
        disposable?.dispose()
        disposable = d
    }

    override fun onNext(data: List<CartItemWithCount>) {
        // Counts entries, not quantities, so counts [2, 0, 1] give a badge of 2.
        setData(data.filter {
            it.countData.count > 0
        }.size)

    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }

}
