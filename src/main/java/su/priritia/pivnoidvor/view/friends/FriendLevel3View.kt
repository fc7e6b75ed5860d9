/*
 * Renders a third-level friend row with only the friend's names and points, shown as a plus-points
 * string. build binds the views from view_friend_level_3 and must run before setData, since the
 * fields are lateinit. This level has no friend count and no show-more callback.
 */
package su.priritia.pivnoidvor.view.friends

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.asPlusPoints
import su.priritia.pivnoidvor.model.IFriendData
import su.priritia.pivnoidvor.view.CustomListItemView

class FriendLevel3View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CustomListItemView<IFriendData>(context, attrs) {
    private lateinit var clRoot: ConstraintLayout
    private lateinit var tvName: AppCompatTextView
    private lateinit var tvPoints: AppCompatTextView
    private lateinit var separator: View

    override fun setData(model: IFriendData) {
        tvName.text = model.friend.allNames
        // points is truncated with toInt before formatting, the same as in the other friend rows.
        tvPoints.text = model.friend.points.toInt().asPlusPoints()
    }

    override fun build(v: FrameLayout) {
        this.clRoot = v.findViewById(R.id.clRoot)
        this.tvName = v.findViewById(R.id.tvName)
        this.tvPoints = v.findViewById(R.id.tvPoints)
        this.separator = v.findViewById(R.id.separator)
    }

    override fun getLayoutRes(): Int = R.layout.view_friend_level_3

    init {
        setMatchWrap()
    }
}
