/*
 * Renders a contact list entry from a ContactItem. The text comes from its contactModel, and the
 * icon comes from ShopType.getIconForType applied to shopTypeOrFavorite. Three optional lambdas
 * receive taps: phone and route taps pass only the ContactModel, while an icon tap passes the
 * whole ContactItem. build must fill the lateinit views before setData uses them.
 */
package su.priritia.pivnoidvor.view.contacts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.model.ShopType
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.view.CustomListItemView

class ContactItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CustomListItemView<ContactItem>(context, attrs) {

    private lateinit var ivIcon: AppCompatImageView
    private lateinit var tvContactPhone: TextView
    private lateinit var tvContactAddress: TextView
    private lateinit var ivRouteTo: ImageView
    private lateinit var tvOpeningHours: TextView

    /**
     * Public lambdas that the owner assigns directly. When one is null, the matching tap does
     * nothing, and a lambda assigned after binding is still used because it is read at tap time.
     */
    var routeListener: ((ContactModel) -> Unit)? = null
    var callListener: ((ContactModel) -> Unit)? = null
    var likeListener: ((ContactItem) -> Unit)? = null

    init {
        setMatchWrap()
    }

    override fun getLayoutRes(): Int = R.layout.view_contact_item

    override fun setData(model: ContactItem) {
        tvContactAddress.text = model.contactModel.address
        tvOpeningHours.text = model.contactModel.openingHours
        tvContactPhone.text = model.contactModel.phone
        Utils.setUnderLineWithListener(tvContactPhone) {
            callListener?.invoke(model.contactModel)
        }
        ivRouteTo.setOnClickListener {
            routeListener?.invoke(model.contactModel)
        }
        // The icon also serves as the like control, so both its image and its handler are
        // refreshed on every bind to match the current item.
        ivIcon.setImageResource(ShopType.getIconForType(model.shopTypeOrFavorite))
        ivIcon.setOnClickListener {
            likeListener?.invoke(model)
        }
    }

    override fun build(v: FrameLayout) {
        tvContactAddress = v.findViewById(R.id.tvContactAddress)
        tvOpeningHours = v.findViewById(R.id.tvOpeningHours)
        tvContactPhone = v.findViewById(R.id.tvContactPhone)
        ivRouteTo = v.findViewById(R.id.ivRouteTo)
        ivIcon = v.findViewById(R.id.ivIcon)
    }
}
