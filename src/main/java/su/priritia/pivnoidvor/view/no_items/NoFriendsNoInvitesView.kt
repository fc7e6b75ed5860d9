/*
 * A placeholder row for the state with neither friends nor invites. build caches the title, the
 * description, the yellow button and the loyalty-program link from view_no_friends_no_invites.
 * setData copies the title and description from the model's data, passes the model's button to the
 * YellowButton's own setData, and wires the link to loyaltyListener.
 */
package su.priritia.pivnoidvor.view.no_items

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.NoFriendsNoInvites
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.YellowButton

class NoFriendsNoInvitesView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) :
    CustomListItemView<NoFriendsNoInvites>(context, attr) {

    private lateinit var tvNoFriendsNoInviteTitle: TextView
    private lateinit var tvNoFriendsNoInvitesDesc: TextView
    private lateinit var yellowButton: YellowButton
    private lateinit var tvAboutLoyaltyProgram: TextView

    init {
        setMatchWrap()
    }

    override fun setData(model: NoFriendsNoInvites) = with(model) {
        tvNoFriendsNoInviteTitle.text = data.title
        tvNoFriendsNoInvitesDesc.text = data.desc

        yellowButton.setData(button)

        // The listener is looked up when the link is tapped, so assigning loyaltyListener after
        // binding still takes effect; while it is null, the tap is ignored.
        tvAboutLoyaltyProgram.setOnClickListener {
            loyaltyListener?.invoke()
        }
    }

    /**
     * Declared below setData, but read only inside the click handler, so its position in the class
     * does not matter.
     */
    var loyaltyListener: (() -> Unit)? = null

    override fun build(v: FrameLayout) = with(v) {
        tvNoFriendsNoInviteTitle = findViewById(R.id.tvNoFriendsNoInviteTitle)
        tvNoFriendsNoInvitesDesc = findViewById(R.id.tvNoFriendsNoInvitesDesc)
        yellowButton = findViewById(R.id.yellowButton)
        tvAboutLoyaltyProgram = findViewById(R.id.tvAboutLoyaltyProgram)
    }

    override fun getLayoutRes(): Int = R.layout.view_no_friends_no_invites
}
