/*
 * Shows one contact's address, opening hours and phone in a list row, and passes taps on the phone
 * or the choose label to two ICommand callbacks. build looks up the four TextViews from the
 * layout, so it must run before setData reads them as lateinit fields. Each setData call rebinds
 * the click handlers to the given model, so a reused row reports the contact it is showing now.
 */
package su.priritia.pivnoidvor.view.contacts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.view.CustomListItemView

class ContactChooseItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<ContactModel>(context, attrs, defStyleAttr) {

    /**
     * Read only when a tap happens. setCallListener can come before or after setData, but it must
     * come before the first phone tap, or the lateinit access throws.
     */
    private lateinit var callListener: ICommand<ContactModel>
    private lateinit var chooseListener: ICommand<ContactModel>

    private lateinit var tvContactPhone: TextView
    private lateinit var tvContactAddress: TextView
    private lateinit var tvChooseShop: TextView
    private lateinit var tvOpeningHours: TextView

    init {
        setMatchWrap()
    }

    override fun getLayoutRes(): Int = R.layout.view_contact_choose_item

    override fun setData(model: ContactModel) {
        tvContactAddress.text = model.address
        tvOpeningHours.text = model.openingHours
        tvContactPhone.text = model.phone
        Utils.setUnderLineWithListener(tvContactPhone) {
            callListener.exec(model)
        }
        // setOnClickListener replaces any earlier handler, so after a rebind only the newest model
        // reaches chooseListener.
        tvChooseShop.setOnClickListener {
            chooseListener.exec(model)
        }
    }

    override fun build(v: FrameLayout) {
        tvContactAddress = v.findViewById(R.id.tvContactAddress)
        tvOpeningHours = v.findViewById(R.id.tvOpeningHours)
        tvContactPhone = v.findViewById(R.id.tvContactPhone)
        tvChooseShop = v.findViewById(R.id.tvChooseShop)
    }

    fun setChooseListener(l: ICommand<ContactModel>) {
        chooseListener = l
    }

    fun setCallListener(l: ICommand<ContactModel>) {
        callListener = l
    }
}
