/*
 * Fills the map popup for a shop from a ContactItem: the address as title, the opening hours, the
 * phone, and a favorite control whose drawable follows the item's favorite flag. Phone, route and
 * favorite taps go to optional lambdas that all receive the full ContactItem. build resolves the
 * child views, and setData and then setupFavorite read them afterwards.
 */
package su.priritia.pivnoidvor.view.contacts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.view.CustomListItemView

class ContactOnMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CustomListItemView<ContactItem>(context, attrs) {

    /**
     * Drawable resource ids shared by all instances. setupFavorite picks one of them for each
     * bind.
     */
    companion object {
        private var FAVORITE_ACTIVE = R.drawable.ic_favorite_shop
        private var FAVORITE_DEFAULT = R.drawable.ic_favorite_shop_default
    }

    private lateinit var tvTitle: AppCompatTextView
    private lateinit var tvTime: AppCompatTextView
    private lateinit var tvPhone: AppCompatTextView
    private lateinit var tvFavoriteShop: AppCompatTextView
    private lateinit var llRoute: LinearLayoutCompat
    private lateinit var tvRoute: AppCompatTextView
    private lateinit var ivRoute: AppCompatImageView

    /**
     * Read at tap time, so they may be set before or after setData. While a listener is null, its
     * tap is ignored.
     */
    var callListener: ((ContactItem) -> Unit)? = null
    var routeListener: ((ContactItem) -> Unit)? = null
    var likeListener: ((ContactItem) -> Unit)? = null

    init {
        setWrapWrap()
    }

    override fun getLayoutRes(): Int = R.layout.view_contact_on_map

    override fun setData(model: ContactItem) {
        tvTitle.text = model.contactModel.address
        tvTime.text = model.contactModel.openingHours
        tvPhone.text = model.contactModel.phone
        Utils.setUnderLineWithListener(tvPhone) {
            callListener?.invoke(model)
        }
        llRoute.setOnClickListener {
            routeListener?.invoke(model)
        }
        setupFavorite(model)
    }

    private fun setupFavorite(model: ContactItem) {
        // Example: favorite true picks FAVORITE_ACTIVE and false picks FAVORITE_DEFAULT. The
        // drawable goes in the left slot, and 0 leaves the top, right and bottom slots empty.
        val drawable = if (model.favorite) FAVORITE_ACTIVE else FAVORITE_DEFAULT
        tvFavoriteShop.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
        // The handler only reports the item. The drawable changes only when setData runs again
        // with an updated favorite flag.
        tvFavoriteShop.setOnClickListener {
            likeListener?.invoke(model)
        }
    }

    override fun build(v: FrameLayout) {
        tvTitle = v.findViewById(R.id.tvTitle)
        tvTime = v.findViewById(R.id.tvTime)
        tvPhone = v.findViewById(R.id.tvPhone)
        tvFavoriteShop = v.findViewById(R.id.tvFavoriteShop)
        llRoute = v.findViewById(R.id.llRoute)
        tvRoute = v.findViewById(R.id.tvRoute)
        ivRoute = v.findViewById(R.id.ivRoute)
    }
}
