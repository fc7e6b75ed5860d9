/*
 * Shows the signed-in user's full name and mobile number in the navigation header. setData must
 * follow build, which binds both text views.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.network.model.User

class NavUserView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : CustomView(context, attrs, defStyleAttr) {

  private lateinit var tvNavUserName: TextView
  private lateinit var tvNavUserPhoneNumber: TextView

  init {
    setWrapWrap()
  }

  override fun getLayoutRes() = R.layout.view_nav_user

  override fun build(v: FrameLayout) {
    tvNavUserName = v.findViewById(R.id.tvNavUserName)
    tvNavUserPhoneNumber = v.findViewById(R.id.tvNavUserPhoneNumber)
  }

  fun setData(user: User) {
    tvNavUserName.text = user.fullName
    // The number is reduced to its digits before formatting, so separators or spaces in
    // phoneMobile never reach formatPhoneNumber.
    tvNavUserPhoneNumber.text = Utils.formatPhoneNumber(Utils.onlyDigits(user.phoneMobile))
  }
}
