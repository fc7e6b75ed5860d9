/*
 * Shows a promo code with copy and share buttons that pass the code shown to copyListener or
 * shareListener.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import su.priritia.pivnoidvor.R

class MyPromoCodeView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomListItemView<String>(context, attrs, defStyleAttr) {

    // region Views
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var tvPromoCode: AppCompatTextView
    private lateinit var bCopy: Button
    private lateinit var bShare: Button
    // endregion

    var copyListener: ((String) -> Unit)? = null
    /**
     * Both listeners are read only when a button is clicked, so they can be set before or after
     * setData; while null a click does nothing.
     */
    var shareListener: ((String) -> Unit)? = null

    override fun getLayoutRes() = R.layout.view_my_promocode

    override fun build(v: FrameLayout) {
        tvTitle = v.findViewById(R.id.tvTitle)
        tvPromoCode = v.findViewById(R.id.tvPromoCode)
        bCopy = v.findViewById(R.id.bCopy)
        bShare = v.findViewById(R.id.bShare)
    }

    override fun setData(model: String) {
        tvPromoCode.text = model
        // Each setData call replaces the click handlers, so they hand over the latest code, not an
        // earlier one.
        bCopy.setOnClickListener {
            copyListener?.invoke(model)
        }
        bShare.setOnClickListener {
            shareListener?.invoke(model)
        }
    }

}
