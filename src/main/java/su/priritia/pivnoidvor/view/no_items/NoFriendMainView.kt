/*
 * A placeholder row for the no-friends state. build finds the image and description views of
 * view_no_friend_main. setData ignores the model's contents and only reapplies a fixed highlight
 * to the description through the recolor helper.
 */
package su.priritia.pivnoidvor.view.no_items

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.recolor
import su.priritia.pivnoidvor.model.NoFriendsMainModel
import su.priritia.pivnoidvor.view.CustomListItemView

class NoFriendMainView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    CustomListItemView<NoFriendsMainModel>(context, attr, defStyleAttr) {

    private lateinit var tvNoFriendMainDesc: TextView
    private lateinit var ivNoFriendImage: ImageView

    init {
        setMatchWrap()
    }

    override fun setData(model: NoFriendsMainModel) = with(model) {
        recolor()
    }

    private fun recolor() {
        // The arguments 9 and 15 are constants and do not depend on the model, so every bind
        // applies the same highlight in yellow_ea to whatever text the layout supplies.
        tvNoFriendMainDesc.recolor(9, 15, R.color.yellow_ea)
    }

    override fun build(v: FrameLayout) = with(v) {
        ivNoFriendImage = findViewById(R.id.ivNoFriendImage)
        tvNoFriendMainDesc = findViewById(R.id.tvNoFriendMainDesc)
    }


    override fun getLayoutRes(): Int = R.layout.view_no_friend_main
}
