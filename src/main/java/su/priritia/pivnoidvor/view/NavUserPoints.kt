/*
 * Shows the user's points count in the navigation header as a bracketed string. Nonzero balances
 * are highlighted in yellow, and for a zero balance a span of the text is greyed instead.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.helpers.utils.recolor

class NavUserPoints @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : CustomView(context, attrs, defStyleAttr) {

  private lateinit var tvNavUserPoints: TextView
  private lateinit var tvNavUserPointsText: TextView
  private lateinit var ivNavUserBro: ImageView

  init {
    setWrapWrap()
  }

  override fun getLayoutRes() = R.layout.view_nav_user_points

  override fun build(v: FrameLayout) {
    tvNavUserPoints = v.findViewById(R.id.tvNavUserPoints)
    tvNavUserPointsText = v.findViewById(R.id.tvNavUserPointsText)
    ivNavUserBro = v.findViewById(R.id.ivNavUserBro)
  }

  fun setData(points: Int) {
    setPoints(points)
  }

  /**
   * Zero and nonzero take different paths. For example, 1500 is passed through
   * Utils.getDecimalFormatter() and the whole text turns yellow, while 0 uses R.string.zero and
   * only the span 1 to 5 is recoloured. A text colour set by an earlier nonzero call therefore
   * stays on the rest of the text. Negative values take the nonzero path.
   */
  private fun setPoints(points: Int) {
    if (points != 0) {
      tvNavUserPoints.text =
        resources.getString(R.string.points_in_brackets_s, Utils.getDecimalFormatter().format(points))
      tvNavUserPoints.setTextColor(resources.getColor(R.color.yellow_ea))
    } else {
      tvNavUserPoints.text = resources.getString(R.string.points_in_brackets_s, resources.getString(R.string.zero))
      tvNavUserPoints.recolor(1, 5, R.color.gray_9d, true)
    }
  }
}
