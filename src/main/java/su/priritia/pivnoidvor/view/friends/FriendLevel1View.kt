/*
 * Renders a first-level friend row: avatar, names, formatted phone, points, a friends-and-points
 * summary and a show-more link. build binds the child views from view_friend_level_1 and setData
 * fills them from an IFriendData, so build has to run first or the lateinit fields throw on
 * access. A null friendsCount counts as 0 everywhere, which hides the show-more link and makes
 * taps on the row do nothing. The click lambdas read showMoreListener when tapped, so a listener
 * set after setData still takes effect.
 */
package su.priritia.pivnoidvor.view.friends

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.makeramen.roundedimageview.RoundedImageView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.UserImageHelper
import su.priritia.pivnoidvor.helpers.utils.asPlusPoints
import su.priritia.pivnoidvor.helpers.utils.asVisibility
import su.priritia.pivnoidvor.helpers.utils.formatPhoneNumber
import su.priritia.pivnoidvor.helpers.utils.setImageResource
import su.priritia.pivnoidvor.helpers.utils.tryRemovePlusFromStart
import su.priritia.pivnoidvor.model.IFriendData
import su.priritia.pivnoidvor.network.model.Friend
import su.priritia.pivnoidvor.view.CustomListItemView

class FriendLevel1View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CustomListItemView<IFriendData>(context, attrs) {
    private lateinit var clRoot: ConstraintLayout
    private lateinit var ivImage: RoundedImageView
    private lateinit var tvFriendName: AppCompatTextView
    private lateinit var tvFriendNumber: AppCompatTextView
    private lateinit var tvPoints: AppCompatTextView
    private lateinit var bottomSeparator: View
    private lateinit var tvFriendsPoints: AppCompatTextView
    private lateinit var tvShowMore: AppCompatTextView

    /**
     * Gets the bound friend when tvShowMore is tapped, or when the row is tapped and the friend
     * has friends; while null, taps do nothing.
     */
    var showMoreListener: ((Friend) -> Unit)? = null


    override fun setData(model: IFriendData) {
        ivImage.setImageResource(UserImageHelper.getResourceById(model.friend.image))
        tvFriendName.text = model.friend.allNames
        // A null phone sets the text to null and clears the field; otherwise a leading plus is
        // stripped before formatting.
        tvFriendNumber.text = model.friend.phone?.tryRemovePlusFromStart()?.formatPhoneNumber()
        tvPoints.text = model.friend.points.toInt().asPlusPoints()
        setupFriendsAndPoints(friendsCount = model.friendsCount ?: 0, hisFriendsPoints = model.friend.hisFriendsGotBonuses.toInt())
        tvShowMore.visibility = ((model.friendsCount ?: 0) > 0).asVisibility()
        // Listeners are set again on each bind, so a reused view passes the friend it currently
        // shows and not an earlier one.
        tvShowMore.setOnClickListener { showMoreListener?.invoke(model.friend) }
        clRoot.setOnClickListener {
            if ((model.friendsCount ?: 0) > 0) showMoreListener?.invoke(model.friend)
        }
    }

    /**
     * With 0 friends a fixed string is shown; otherwise two plural strings are joined as "friends
     * (points)". For example, 3 friends and 40 points give the d_friends form for 3, then the
     * d_points form for 40 in parentheses, each with its number filled in.
     */
    private fun setupFriendsAndPoints(friendsCount: Int, hisFriendsPoints: Int) {
        val text = if (friendsCount == 0) {
            resources.getString(R.string.user_have_ho_friends)
        } else {
            context.resources.getQuantityString(R.plurals.d_friends, friendsCount, friendsCount) + " (" +
                    context.resources.getQuantityString(R.plurals.d_points, hisFriendsPoints, hisFriendsPoints) + ")"
        }

        tvFriendsPoints.text = text
    }

    /**
     * Looks up each child by id in the inflated layout; the ids must exist in view_friend_level_1
     * or the lateinit fields get null.
     */
    override fun build(v: FrameLayout) {
        this.clRoot = v.findViewById(R.id.clRoot)
        this.ivImage = v.findViewById(R.id.ivImage)
        this.tvFriendName = v.findViewById(R.id.tvFriendName)
        this.tvFriendNumber = v.findViewById(R.id.tvFriendNumber)
        this.tvPoints = v.findViewById(R.id.tvPoints)
        this.bottomSeparator = v.findViewById(R.id.bottomSeparator)
        this.tvFriendsPoints = v.findViewById(R.id.tvFriendsAndPoints)
        this.tvShowMore = v.findViewById(R.id.tvShowMore)
    }

    override fun getLayoutRes(): Int = R.layout.view_friend_level_1

    init {
        setMatchWrap()
    }
}
