/*
 * Shows one contact (address, opening hours, phone and a shop-type icon) as a list row that can be
 * selected. build binds the child views from the FrameLayout it receives, and setData fills them
 * from a ContactItem, so build must run first or the lateinit fields throw on access. Taps go to
 * two optional callbacks: the underlined phone reports the ContactModel, and the select text
 * reports the whole ContactItem.
 */
package su.priritia.pivnoidvor.view.contacts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.model.ShopType
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.view.CustomListItemView

class SelectContactItemView : CustomListItemView<ContactItem> {
    /**
     * Both callbacks are called through ?., so while they are null, taps do nothing.
     */
    var selectListener: ((ContactItem) -> Unit)? = null
    var phoneListener: ((ContactModel) -> Unit)? = null

    private lateinit var ivIcon: AppCompatImageView
    private lateinit var bottomSeparator1: View
    private lateinit var clRoot: ConstraintLayout
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var tvOpeningHours: AppCompatTextView
    private lateinit var tvContactPhone: AppCompatTextView
    private lateinit var tvSelect: AppCompatTextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setMatchWrap()
    }

    override fun getLayoutRes(): Int = R.layout.view_contact_select_item

    override fun setData(model: ContactItem) {
        tvTitle.setText(model.contactModel.address)
        tvOpeningHours.setText(model.contactModel.openingHours)
        tvContactPhone.setText(model.contactModel.phone)
        // The lambda reads phoneListener when the tap happens, so a listener assigned after
        // setData still receives phone taps.
        Utils.setUnderLineWithListener(tvContactPhone) { phoneListener?.invoke(model.contactModel) }
        tvSelect.setOnClickListener{selectListener?.invoke(model)}
        // The icon is picked from shopTypeOrFavorite, not from the contact model.
        ivIcon.setImageResource(ShopType.getIconForType(model.shopTypeOrFavorite))
    }

    /**
     * Only binds views and sets no content. bottomSeparator1 and clRoot are bound here but are not
     * read anywhere in this class.
     */
    override fun build(v: FrameLayout) {
        clRoot = v.findViewById(R.id.clRoot)
        ivIcon = v.findViewById(R.id.ivIcon)
        tvTitle = v.findViewById(R.id.tvTitle)
        tvOpeningHours = v.findViewById(R.id.tvOpeningHours)
        tvContactPhone = v.findViewById(R.id.tvContactPhone)
        tvSelect = v.findViewById(R.id.tvSelect)
        bottomSeparator1 = v.findViewById(R.id.bottomSeparator1)
    }
}
