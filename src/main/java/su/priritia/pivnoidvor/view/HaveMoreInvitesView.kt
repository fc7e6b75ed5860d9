/*
 * Fills a list item from a HaveMoreInvites model. The title and description come from model.data,
 * and the model's button goes to a YellowButton. build must cache the three lateinit children
 * before setData runs, or setData throws.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.HaveMoreInvites

class HaveMoreInvitesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : CustomListItemView<HaveMoreInvites>(context, attrs, defStyle) {

    init {
        setMatchWrap()
    }

    override fun setData(model: HaveMoreInvites) {
        tvHaveMoreInvitesDesc.text = model.data.desc
        tvHaveMoreInvitesTitle.text = model.data.title
        // The button part of the model is passed on whole rather than split into fields here.
        yellowButton.setData(model.button)
    }

    private lateinit var tvHaveMoreInvitesTitle: TextView
    private lateinit var tvHaveMoreInvitesDesc: TextView
    private lateinit var yellowButton: YellowButton

    override fun getLayoutRes(): Int {
        return R.layout.view_have_more_invites
    }

    override fun build(v: FrameLayout) {
        tvHaveMoreInvitesTitle = v.findViewById(R.id.tvHaveMoreInvitesTitle)
        tvHaveMoreInvitesDesc = v.findViewById(R.id.tvHaveMoreInvitesDesc)
        yellowButton = v.findViewById(R.id.yellowButton)
    }
}
