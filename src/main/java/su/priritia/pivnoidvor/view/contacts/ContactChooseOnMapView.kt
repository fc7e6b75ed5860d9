/*
 * Binds a contact to a map card with address, hours, phone and a choose label, and sends phone and
 * choose taps to optional ICommand callbacks. build resolves the TextViews, and setData reads
 * them, so build must run first. Each bind attaches handlers that capture that bind's model.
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

class ContactChooseOnMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<ContactModel>(context, attrs, defStyleAttr) {

    private lateinit var tvContactOnMapPhone: TextView
    private lateinit var tvContactOnMapAddress: TextView
    private lateinit var tvChooseShop: TextView
    private lateinit var tvContactOnMapOpeningHours: TextView

    /**
     * Nullable, unlike the lateinit listeners of the list-row variant: a tap that comes before a
     * listener is set hits the safe call and does nothing, instead of failing.
     */
    private var callListener: ICommand<ContactModel>? = null
    private var chooseListener: ICommand<ContactModel>? = null

    init {
        setWrapWrap()
    }

    override fun getLayoutRes(): Int = R.layout.view_contact_choose_on_map

    override fun setData(model: ContactModel) {
        tvContactOnMapAddress.text = model.address
        tvContactOnMapOpeningHours.text = model.openingHours
        tvContactOnMapPhone.text = model.phone
        Utils.setUnderLineWithListener(tvContactOnMapPhone) {
            callListener?.exec(model)
        }
        // This replaces the previous click handler, so after a rebind chooseListener only ever
        // receives the latest model.
        tvChooseShop.setOnClickListener {
            chooseListener?.exec(model)
        }
    }

    override fun build(v: FrameLayout) {
        tvContactOnMapAddress = v.findViewById(R.id.tvContactOnMapAddress)
        tvContactOnMapOpeningHours = v.findViewById(R.id.tvContactOnMapOpeningHours)
        tvContactOnMapPhone = v.findViewById(R.id.tvContactOnMapPhone)
        tvChooseShop = v.findViewById(R.id.tvChooseShop)
    }

    fun setCallListener(l: ICommand<ContactModel>) {
        callListener = l
    }

    fun setChooseListener(l: ICommand<ContactModel>) {
        chooseListener = l
    }
}
