/*
 * Shows a greeting with the user's name and their points balance in brackets. build binds the text
 * and image views. setData formats the name into the hello_s string and passes the points to
 * setPoints, which picks the text and color depending on whether the balance is zero.
 */
package su.priritia.pivnoidvor.view.old

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.helpers.utils.recolor
import su.priritia.pivnoidvor.network.model.User
import su.priritia.pivnoidvor.view.CustomView

class MainUserPointsOldView : CustomView {

    private lateinit var tvMainUserName: TextView
    private lateinit var tvMainUserPoints: TextView
    private lateinit var tvMainUserPointsText: TextView
    private lateinit var ivMainUserBro: ImageView

    constructor (context: Context) : this(context, null)
    constructor (context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setMatchWrap()
    }

    override fun build(v: FrameLayout) {
        tvMainUserName = v.findViewById(R.id.tvMainUserName)
        tvMainUserPoints = v.findViewById(R.id.tvMainUserPoints)
        tvMainUserPointsText = v.findViewById(R.id.tvMainUserPointsText)
        ivMainUserBro = v.findViewById(R.id.ivMainUserBro)
    }

    /**
     * build must have run first, because the views are lateinit and would throw if read before
     * being bound.
     */
    fun setData(user: User) {
        tvMainUserName.text = resources.getString(R.string.hello_s, user.fullName)
        setPoints(user.points)
    }

    /**
     * Any non-zero value, including a negative one, is grouped by the shared decimal formatter and
     * colored yellow_ea. Zero instead shows the zero string resource and passes the character
     * range 1 to 5 and the yellow_ea_t50 color to recolor.
     */
    private fun setPoints(points: Int) {
        if (points != 0) {
            tvMainUserPoints.text = resources.getString(
                R.string.points_in_brackets_s,
                Utils.getDecimalFormatter().format(points)
            )
            tvMainUserPoints.setTextColor(resources.getColor(R.color.yellow_ea))
        }
        else {
            tvMainUserPoints.text = resources.getString(
                R.string.points_in_brackets_s,
                resources.getString(R.string.zero)
            )
            tvMainUserPoints.recolor(1, 5, R.color.yellow_ea_t50, true)
            tvMainUserPoints.recolor(1, 5, R.color.yellow_ea_t50, true)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_main_user_points_old
    }
}
