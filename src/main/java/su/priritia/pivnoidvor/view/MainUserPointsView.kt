/*
 * Shows the user's points balance inside a bracketed string, and it reads only User.points. build
 * binds the text and image views, so setData must come after it. Non-zero values are formatted and
 * painted yellow_ea, while zero goes through a separate path with its own styling.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.helpers.utils.recolor
import su.priritia.pivnoidvor.network.model.User

class MainUserPointsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomView(context, attrs, defStyleAttr) {

    private lateinit var tvMainUserPoints: AppCompatTextView
    private lateinit var ivMainUserBro: AppCompatImageView

    init {
        setMatchWrap()
    }

    override fun build(v: FrameLayout) {
        tvMainUserPoints = v.findViewById(R.id.tvMainUserPoints)
        ivMainUserBro = v.findViewById(R.id.ivMainUserBro)
    }

    fun setData(user: User) {
        setPoints(user.points)
    }

    /**
     * Negative values also take the non-zero branch. A value such as 1500 goes through
     * Utils.getDecimalFormatter before it fills points_in_brackets_s.
     */
    private fun setPoints(points: Int) {
        if (points != 0) {
            tvMainUserPoints.text = resources.getString(R.string.points_in_brackets_s, Utils.getDecimalFormatter().format(points))
            tvMainUserPoints.setTextColor(ContextCompat.getColor(context, R.color.yellow_ea))
        } else {
            // Zero uses the zero string resource instead of the formatter, and it styles the text
            // with recolor over fixed bounds rather than setting one text colour.
            tvMainUserPoints.text = resources.getString(R.string.points_in_brackets_s, resources.getString(R.string.zero))
            tvMainUserPoints.recolor(1, 5, R.color.yellow_ea_t50, true)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_main_user_points
    }
}
