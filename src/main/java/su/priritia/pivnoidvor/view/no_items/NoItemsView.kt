/*
 * Shows an empty-list placeholder as a list item. build binds a title, a description and a
 * YellowButton from the view_no_cart_items layout, and setData fills them from a NoItemsModel. The
 * button is shown only when the model carries one. The bound fields are lateinit, so build must
 * run before setData or the first field access throws.
 */
package su.priritia.pivnoidvor.view.no_items

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.NoItemsModel
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.YellowButton

class NoItemsView : CustomListItemView<NoItemsModel> {

    private lateinit var yellowButton: YellowButton
    private lateinit var tvNoFriendsNoInviteTitle: TextView
    private lateinit var tvNoFriendsNoInvitesDesc: TextView

    constructor (context: Context) : this(context, null)
    constructor (context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        setMatchWrap()
    }

    override fun setData(model: NoItemsModel) {
        tvNoFriendsNoInviteTitle.text = model.data.title
        tvNoFriendsNoInvitesDesc.text = model.data.desc
        // A null button hides it with GONE so it takes no space. Otherwise it is set to VISIBLE
        // explicitly, so a button hidden by an earlier setData call shows again.
        if (model.button != null) {
            yellowButton.visibility = View.VISIBLE
            yellowButton.setData(model.button!!)
        }
        else {
            yellowButton.visibility = View.GONE
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_no_cart_items
    }

    override fun build(v: FrameLayout) {
        tvNoFriendsNoInviteTitle = v.findViewById(R.id.tvNoFriendsNoInviteTitle)
        tvNoFriendsNoInvitesDesc = v.findViewById(R.id.tvNoFriendsNoInvitesDesc)
        yellowButton = v.findViewById(R.id.yellowButton)
    }
}
