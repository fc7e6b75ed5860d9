/*
 * Shows a ContentField's value as loyalty header text. build binds the TextView from the inflated
 * frame, and setData assigns the value to it, so build must come first for the lateinit field.
 */
package su.priritia.pivnoidvor.view.content_field

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.view.CustomListItemView

class LoyaltyHeaderView : CustomListItemView<ContentField> {

    private lateinit var tvLoyaltyHeader: TextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setMatchWrap()
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_loyalty_header
    }

    override fun setData(model: ContentField) {
        // The value is shown as plain text, and Android's TextView shows a null value as empty
        // text.
        tvLoyaltyHeader.text = model.value
    }


    override fun build(v: FrameLayout) {
        tvLoyaltyHeader = v.findViewById(R.id.tvLoyaltyHeader)
    }
}
