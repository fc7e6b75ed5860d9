/*
 * Renders a second-level friend row: name, points, and either a block with the friend count and
 * the points earned from those friends, or a no-friends message. build binds the views from
 * view_friend_level_2 and must come before setData, because the fields are lateinit. setData
 * treats a null friendsCount as 0, which shows only the no-friends text and hides the show-more
 * link. Unlike the first-level row, only tvShowMore calls showMoreListener; the row itself has no
 * click handler.
 */
package su.priritia.pivnoidvor.view.friends

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.asPlusPoints
import su.priritia.pivnoidvor.helpers.utils.asVisibility
import su.priritia.pivnoidvor.model.IFriendData
import su.priritia.pivnoidvor.network.model.Friend
import su.priritia.pivnoidvor.view.CustomListItemView

class FriendLevel2View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CustomListItemView<IFriendData>(context, attrs) {
    private lateinit var clRoot: ConstraintLayout
    private lateinit var tvName: AppCompatTextView
    private lateinit var tvPoints: AppCompatTextView
    private lateinit var separator: View
    private lateinit var tvFriendsCount: AppCompatTextView
    private lateinit var tvFriendsCountTitle: AppCompatTextView
    private lateinit var tvPointsFromFriends: AppCompatTextView
    private lateinit var tvPointsFromFriendsTitle: AppCompatTextView
    private lateinit var llFriends: LinearLayoutCompat
    private lateinit var llFromFriends: LinearLayoutCompat
    private lateinit var tvHasNoFriends: AppCompatTextView
    private lateinit var tvShowMore: AppCompatTextView
    /**
     * Read at click time, so it can be set before or after setData; receives the friend bound by
     * the latest setData.
     */
    var showMoreListener: ((Friend) -> Unit)? = null

    override fun setData(model: IFriendData) {
        tvName.text = model.friend.allNames
        tvPoints.text = model.friend.points.toInt().asPlusPoints()
        setFriendsAndPoints(friendsCount = model.friendsCount ?: 0, points = model.friend.hisFriendsGotBonuses.toInt())
        tvShowMore.visibility = ((model.friendsCount ?: 0) > 0).asVisibility()
        tvShowMore.setOnClickListener { showMoreListener?.invoke(model.friend) }
    }

    /**
     * Switches the two blocks and the no-friends text together, so only one state shows. The count
     * and points texts are written only when friends exist, so at 0 they keep whatever an earlier
     * bind left, hidden.
     */
    private fun setFriendsAndPoints(friendsCount: Int, points: Int) {
        if (friendsCount == 0) {
            llFriends.visibility = View.GONE
            llFromFriends.visibility = View.GONE
            tvHasNoFriends.visibility = View.VISIBLE
        } else {
            llFriends.visibility = View.VISIBLE
            llFromFriends.visibility = View.VISIBLE
            tvHasNoFriends.visibility = View.GONE
            setFriendsCount(friendsCount)
            tvPointsFromFriends.text = points.asPlusPoints()
        }
    }

    private fun setFriendsCount(friendsCount: Int) {
        // Only the title follows the plural rules. For example, 1 and 5 pick different forms of
        // R.plurals.friends, while the number goes into its own view as plain digits.
        tvFriendsCountTitle.text = resources.getQuantityString(R.plurals.friends, friendsCount)
        tvFriendsCount.text = friendsCount.toString()
    }

    /**
     * Each id must exist in view_friend_level_2, or the matching lateinit field gets null.
     */
    override fun build(v: FrameLayout) {
        clRoot = v.findViewById(R.id.clRoot)
        tvName = v.findViewById(R.id.tvName)
        tvPoints = v.findViewById(R.id.tvPoints)
        separator = v.findViewById(R.id.separator)
        tvFriendsCount = v.findViewById(R.id.tvFriendsCount)
        tvFriendsCountTitle = v.findViewById(R.id.tvFriendsCountTitle)
        tvPointsFromFriends = v.findViewById(R.id.tvPointsFromFriends)
        tvPointsFromFriendsTitle = v.findViewById(R.id.tvPointsFromFriendsTitle)
        llFriends = v.findViewById(R.id.llFriends)
        llFromFriends = v.findViewById(R.id.llFromFriends)
        tvHasNoFriends = v.findViewById(R.id.tvHasNoFriends)
        tvShowMore = v.findViewById(R.id.tvShowMore)
    }

    override fun getLayoutRes(): Int = R.layout.view_friend_level_2

    init {
        setMatchWrap()
    }
}
