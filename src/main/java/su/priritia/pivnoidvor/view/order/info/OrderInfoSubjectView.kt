/*
 * Shows the shop chosen for an order: its address as the title and a favourite marker. build looks
 * up both text views, and setData then fills them from the optional subject.
 */
package su.priritia.pivnoidvor.view.order.info

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.asVisibility
import su.priritia.pivnoidvor.model.OrderInfoSubject
import su.priritia.pivnoidvor.view.CustomListItemView

class OrderInfoSubjectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CustomListItemView<OrderInfoSubject>(context, attrs) {

    private lateinit var tvTitle: AppCompatTextView
    private lateinit var tvFavoriteShop: AppCompatTextView

    override fun getLayoutRes() = R.layout.view_order_info_subject

    init {
        setMatchWrap()
    }

    override fun setData(model: OrderInfoSubject) {
        tvTitle.text = model.subject?.contactModel?.address
        // A null subject or a null favorite flag is not equal to true, so the marker's condition
        // is false; in the null-subject case the title also becomes null.
        tvFavoriteShop.visibility = (model.subject?.favorite == true).asVisibility()
    }

    override fun build(v: FrameLayout) {
        tvTitle = v.findViewById(R.id.tvTitle)
        tvFavoriteShop = v.findViewById(R.id.tvFavoriteShop)
    }
}
