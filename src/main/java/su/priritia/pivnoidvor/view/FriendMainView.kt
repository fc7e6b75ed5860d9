/*
 * Renders one friend in a list: setData loads the friend's image into a circular view, shows
 * allNames and shows points as a "+" prefix followed by the formatWithSpace text. Views come from
 * view_friend_main via build and the view sizes itself wrap-content on both axes.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import de.hdodenhof.circleimageview.CircleImageView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.UserImageHelper
import su.priritia.pivnoidvor.helpers.utils.formatWithSpace
import su.priritia.pivnoidvor.helpers.utils.loadByPicasso
import su.priritia.pivnoidvor.helpers.utils.setImageResource
import su.priritia.pivnoidvor.network.model.Friend

class FriendMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<Friend>(context, attrs, defStyleAttr) {

    init {
        setWrapWrap()
    }

    override fun setData(model: Friend) {

        // Which setImage overload runs depends on the declared type of model.image: a String goes
        // to loadByPicasso, an Int goes through UserImageHelper.getResourceById.
        setImage(model.image)


        setName(model.allNames)
        // Points are turned into an Int before formatting, so setPoints never sees the original
        // type.
        setPoints(model.points.toInt())

    }

    private fun setPoints(points: Int) {
        "+${points.formatWithSpace()}".also { tvFriendPoints.text = it }
    }

    private fun setName(name: String) {
        tvFriendName.text = name
    }

    private fun setImage(s: String) {
        ivFriendImage.loadByPicasso(s)
    }

    private fun setImage(id: Int) {
        ivFriendImage.setImageResource(UserImageHelper.getResourceById(id))
    }

    private lateinit var ivFriendImage: CircleImageView
    private lateinit var tvFriendName: TextView
    private lateinit var tvFriendPoints: TextView

    override fun build(v: FrameLayout) {
        ivFriendImage = v.findViewById(R.id.ivFriendImage)
        tvFriendName = v.findViewById(R.id.tvFriendName)
        tvFriendPoints = v.findViewById(R.id.tvFriendPoints)
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_friend_main
    }
}
