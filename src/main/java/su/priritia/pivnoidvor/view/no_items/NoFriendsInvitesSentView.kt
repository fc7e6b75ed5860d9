/*
 * A placeholder row for the state with no friends but sent invites. It copies a title and a
 * description from the model's data object into the two text views that build looks up from
 * view_no_friends_invites_sent. setData relies on build having run, since both fields are
 * lateinit.
 */
package su.priritia.pivnoidvor.view.no_items

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.NoFriendsInvitesSent
import su.priritia.pivnoidvor.view.CustomListItemView

class NoFriendsInvitesSentView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    CustomListItemView<NoFriendsInvitesSent>(context, attr, defStyleAttr) {

    private lateinit var tvNoFriendsTitle: TextView
    private lateinit var tvNoFriendsDesc: TextView

    init {
        setMatchWrap()
    }

    override fun setData(model: NoFriendsInvitesSent) = with(model) {
        // Each assignment overwrites the text from the previous bind, so a reused row never keeps
        // stale text.
        tvNoFriendsDesc.text = data.desc
        tvNoFriendsTitle.text = data.title
    }

    override fun build(v: FrameLayout) = with(v) {
        tvNoFriendsTitle = findViewById(R.id.tvNoFriendsTitle)
        tvNoFriendsDesc = findViewById(R.id.tvNoFriendsDesc)
    }

    override fun getLayoutRes(): Int = R.layout.view_no_friends_invites_sent
}
