/*
 * Shows a menu row with a title and, optionally, a cart counter added to llRoot after its fixed
 * children. The title comes from the styled attribute or setText; addCart swaps the counter for a
 * new one fed by a cart observable, and clicks on that counter go to cartListener.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.test.CartItemWithCount

class MenuItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomView(context, attrs, defStyleAttr) {

    // region Counters
    companion object {
        /**
         * Number of children llRoot keeps from the layout; any child past this index is a counter
         * added by addCart.
         */
        private const val DEFAULT_CHILD_COUNT = 2
    }
    // endregion

    // region Views
    private lateinit var tvMenuItemTitle: AppCompatTextView
    private lateinit var llRoot: LinearLayoutCompat
    // endregion

    override fun getLayoutRes() = R.layout.view_menu_item

    var cartListener: (() -> Unit)? = null

    init {
        readAttrs(attrs, defStyleAttr)
        setMatchWrap()
    }


    private fun readAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView, defStyleAttr, 0)

        // index of the title text attribute in R.styleable.MenuItemView
        typedArray.getText(1)?.let { text ->
            setText(text)
        }

        // With null this only clears extra children, so a freshly built view starts without a
        // counter.
        addCart(null)
        typedArray.recycle()
    }

    override fun build(v: FrameLayout) {
        tvMenuItemTitle = v.findViewById(R.id.tvMenuItemTitle)
        llRoot = v.findViewById(R.id.llRoot)
    }

    fun setText(stringID: Int) {
        setText(resources.getString(stringID))
    }

    fun setText(text: CharSequence) {
        tvMenuItemTitle.text = text
    }

    fun addCart(cartObservable: Observable<List<CartItemWithCount>>?) {
        // Removes an earlier counter first, so repeated calls leave at most one.
        clearCounter()
        if (cartObservable != null) {
            llRoot.addView(CartWithCounter(context).also {
                cartObservable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(it)
                it.isClickable = true
                it.setOnClickListener {
                    cartListener?.invoke()
                }
            })
        }
    }

    private fun clearCounter() {
        if(llRoot.childCount > DEFAULT_CHILD_COUNT) {
            // Removes from the end so indices stay valid, e.g. with 4 children i runs 4 then 3 and
            // removes indices 3 and 2, leaving 2.
            for (i in llRoot.childCount downTo DEFAULT_CHILD_COUNT+1) {
                llRoot.removeViewAt(i-1)
            }
        }
    }

}
