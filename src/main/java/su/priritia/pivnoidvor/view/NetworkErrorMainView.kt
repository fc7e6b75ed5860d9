/*
 * Shows a network error block as a list item. The model is accepted to fit CustomListItemView, but
 * none of its data is read here, and binding only restyles the description.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.recolor
import su.priritia.pivnoidvor.model.NetworkErrorModel

class NetworkErrorMainView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : CustomListItemView<NetworkErrorModel>(context, attrs, defStyleAttr) {

  private lateinit var ivNetworkErrorImage: ImageView
  private lateinit var tvNetworkErrorMainDesc: TextView

  init {
    setMatchWrap()
  }

  override fun getLayoutRes() = R.layout.view_network_error

  override fun build(v: FrameLayout) {
    ivNetworkErrorImage = v.findViewById(R.id.ivNetworkErrorImage)
    tvNetworkErrorMainDesc = v.findViewById(R.id.tvNetworkErrorMainDesc)
  }

  override fun setData(model: NetworkErrorModel) {
    recolor()
  }

  /**
   * Colours characters at the fixed offsets 35 to 43 of whatever text the description already
   * holds, so changing that text means checking these offsets too.
   */
  private fun recolor() {
    tvNetworkErrorMainDesc.recolor(35, 43, R.color.yellow_ea)
  }

}
