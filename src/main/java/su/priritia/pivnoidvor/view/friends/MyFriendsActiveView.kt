/*
 * Shows one Friend as a list row with avatar, name, phone and points. build caches the four child
 * views from view_my_friends_active, and setData passes each model field through a small setter
 * that formats it. The phone has a leading plus stripped before formatting, and points become an
 * Int shown through asPlusPoints. build has to run first because the view fields are lateinit.
 */
package su.priritia.pivnoidvor.view.friends

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import de.hdodenhof.circleimageview.CircleImageView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.UserImageHelper
import su.priritia.pivnoidvor.helpers.utils.asPlusPoints
import su.priritia.pivnoidvor.helpers.utils.formatPhoneNumber
import su.priritia.pivnoidvor.helpers.utils.loadByPicasso
import su.priritia.pivnoidvor.helpers.utils.setImageResource
import su.priritia.pivnoidvor.helpers.utils.tryRemovePlusFromStart
import su.priritia.pivnoidvor.network.model.Friend
import su.priritia.pivnoidvor.view.CustomListItemView

class MyFriendsActiveView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) :
    CustomListItemView<Friend>(context, attr) {

    private lateinit var ivFriendImage: CircleImageView
    private lateinit var tvFriendsName: TextView
    private lateinit var tvFriendsPhone: TextView
    private lateinit var tvFriendPoints: TextView

    init {
        setMatchWrap()
    }

    /**
     * Every field is overwritten on each bind; a null image URL clears the picture.
     */
    override fun setData(model: Friend) = with(model) {
        setImage(image)
        // allNames is shown as it is; a null value leaves the name empty.
        setName(allNames)
        setPhone(phone)
        // points is narrowed with toInt before it is formatted.
        setPoints(points.toInt())
    }

    private fun setPoints(points: Int) {
        tvFriendPoints.text = points.asPlusPoints()
    }

    private fun setPhone(phone: String?) {
        // The plus is removed before formatting, so formatPhoneNumber sees the number without it;
        // a null phone skips both steps and clears the text.
        tvFriendsPhone.text = phone?.tryRemovePlusFromStart()?.formatPhoneNumber()
    }

    private fun setName(name: String?) {
        tvFriendsName.text = name
    }

    /**
     * With a null image nothing is loaded and the view is cleared.
     */
    private fun setImage(image: String?) {
        if (image == null) ivFriendImage.setImageDrawable(null)
        image?.loadByPicasso(ivFriendImage)
    }

    private fun setImage(imageId: Int) {
        ivFriendImage.setImageResource(UserImageHelper.getResourceById(imageId))
    }

    /**
     * Called with the inflated layout; every id looked up here must be present in it, and setData
     * cannot run until these fields are assigned.
     */
    override fun build(v: FrameLayout) = with(v) {
        ivFriendImage = findViewById(R.id.ivFriendImage)
        tvFriendsName = findViewById(R.id.tvFriendsName)
        tvFriendsPhone = findViewById(R.id.tvFriendsPhone)
        tvFriendPoints = findViewById(R.id.tvFriendPoints)
    }

    override fun getLayoutRes(): Int = R.layout.view_my_friends_active
}
