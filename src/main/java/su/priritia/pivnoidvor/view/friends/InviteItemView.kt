/*
 * Binds one Invite to a list row. build looks up the four child views of view_my_friends_invite.
 * setData then fills in the name, the formatted phone and the sent date, and wires the remove
 * button to removeListener. build must run before setData, because the lateinit view fields are
 * assigned only there and reading them earlier throws.
 */
package su.priritia.pivnoidvor.view.friends

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.formatPhoneNumber
import su.priritia.pivnoidvor.helpers.utils.to_dd_dot_MM_dot_YY
import su.priritia.pivnoidvor.network.model.Invite
import su.priritia.pivnoidvor.view.Button
import su.priritia.pivnoidvor.view.CustomListItemView

class InviteItemView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) :
    CustomListItemView<Invite>(context, attr) {

    private lateinit var tvInviteUserName: TextView
    private lateinit var bRemoveInvite: Button
    private lateinit var tvInviteFriendsPhone: TextView
    private lateinit var tvInviteSent: TextView

    /**
     * Read when the button is tapped, not when the row is bound, so it may be set before or after
     * setData; while it is null, tapping remove does nothing.
     */
    var removeListener: ((Invite) -> Unit)? = null

    init {
        setMatchWrap()
    }

    override fun setData(model: Invite) = with(model) {
        setUserName(userName)
        setUserPhone(userPhone)
        setInviteDate(sentDate)

        // Replaced on every bind, so a reused row always reports the invite bound last rather than
        // an earlier one.
        bRemoveInvite.setOnClickListener {
            removeListener?.invoke(model)
        }
    }

    private fun setInviteDate(sent: Long) {
        // The Long sent value goes through to_dd_dot_MM_dot_YY and is inserted into the
        // invite_sent_x string resource.
        tvInviteSent.text = resources.getString(R.string.invite_sent_x, sent.to_dd_dot_MM_dot_YY())
    }

    private fun setUserPhone(phone: String?) {
        // A null phone skips formatting and clears the text.
        tvInviteFriendsPhone.text = phone?.formatPhoneNumber()
    }

    private fun setUserName(name: String?) {
        tvInviteUserName.text = name
    }

    override fun build(v: FrameLayout) = with(v) {
        tvInviteUserName = findViewById(R.id.tvInviteUserName)
        bRemoveInvite = findViewById(R.id.bRemoveInvite)
        tvInviteFriendsPhone = findViewById(R.id.tvInviteFriendsPhone)
        tvInviteSent = findViewById(R.id.tvInviteSent)
    }

    override fun getLayoutRes(): Int = R.layout.view_my_friends_invite
}
