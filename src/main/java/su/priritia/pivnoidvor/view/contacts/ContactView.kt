/*
 * Shows one invite contact's name and phone number in a row, formatting the number when formatting
 * succeeds.
 */
package su.priritia.pivnoidvor.view.contacts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.formatPhoneNumber
import su.priritia.pivnoidvor.model.InviteData
import su.priritia.pivnoidvor.view.CustomListItemView

class ContactView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<InviteData>(context, attrs, defStyleAttr) {

    private lateinit var tvContactName: TextView
    private lateinit var tvContactPhone: TextView
    init {
        setMatchWrap()
    }

    override fun getLayoutRes(): Int = R.layout.view_contact

    override fun setData(model: InviteData) {
        tvContactName.text = model.name
        // Any Exception from formatPhoneNumber is caught, and the unformatted model.phone is shown
        // instead, so a number that cannot be formatted does not stop the row from binding.
        try {
            tvContactPhone.text = model.phone.formatPhoneNumber()
        } catch (e: Exception) {
            tvContactPhone.text = model.phone
        }

    }

    /**
     * Must run before setData, because both fields are lateinit and setData reads them.
     */
    override fun build(v: FrameLayout) {
        tvContactName = v.findViewById(R.id.tvContactName)
        tvContactPhone = v.findViewById(R.id.tvContactPhone)
    }
}
