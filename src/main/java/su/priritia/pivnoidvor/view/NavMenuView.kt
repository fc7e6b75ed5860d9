/*
 * Builds the navigation drawer menu. build binds the menu rows, the user header and the close
 * button from the layout, and the init block wires their clicks to public callback properties. A
 * row click reports its NavigationItem through navigationItemClickCallback. Taps on the user name,
 * arrow or points go to userClickListener, and the close button goes to closeListener. Callbacks
 * are read only when a click happens, so the host can assign them after construction. Cart and
 * user data are pushed in from outside to the assortment row and the user child views, and the
 * auth-state methods show or hide the contacts row.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import io.reactivex.rxjava3.core.Observable
import su.priritia.pivnoidvor.Consts.NavigationItem
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid
import su.priritia.pivnoidvor.model.controllers.CartController
import su.priritia.pivnoidvor.network.model.User
import su.priritia.pivnoidvor.test.CartItemWithCount

class NavMenuView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : CustomView(context, attrs, defStyleAttr) {

  /**
   * Assigned in build. All of these are lateinit, so reading one before build has run throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var menuMain: MenuItemView
  private lateinit var menuGifts: MenuItemView
  private lateinit var menuAssortment: MenuItemView
  private lateinit var menuMyFriends: MenuItemView
  private lateinit var menuMyOrders: MenuItemView
  private lateinit var menuNewsAndPromos: MenuItemView
  private lateinit var menuPromos: MenuItemView
  private lateinit var menuContacts: MenuItemView
  private lateinit var menuLoyalty: MenuItemView
  private lateinit var menuFeedback: MenuItemView
  private lateinit var navUserView: NavUserView
  private lateinit var navUserArrow: ImageView
  private lateinit var userPoints: NavUserPoints
  private lateinit var btNavClose: Button
  private lateinit var userInfo: MenuItemView
  private lateinit var debugSeparator: View
  private lateinit var notReadyYet: MenuItemView
  private lateinit var makeOrder: MenuItemView
  private lateinit var setAvatar: MenuItemView
  private lateinit var pushTest: MenuItemView
  private lateinit var apiTest: MenuItemView
  private lateinit var mainScreenTest: MenuItemView


  /**
   * setListeners reads the lateinit views, so build must already have filled them by the time this
   * block runs.
   */
  init {
    setListeners()
    develop()
  }

  override fun getLayoutRes() = R.layout.view_nav_menu

  override fun build(v: FrameLayout) {
    menuMain = v.findViewById(R.id.menuMain)
    menuLoyalty = v.findViewById(R.id.menuLoyalty)
    menuGifts = v.findViewById(R.id.menuGifts)
    menuAssortment = v.findViewById(R.id.menuAssortment)
    menuMyFriends = v.findViewById(R.id.menuMyFriends)
    menuMyOrders = v.findViewById(R.id.menuMyOrders)
    menuNewsAndPromos = v.findViewById(R.id.menuNewsAndPromos)
    menuPromos = v.findViewById(R.id.menuPromos)
    menuContacts = v.findViewById(R.id.menuContacts)
    menuFeedback = v.findViewById(R.id.menuFeedback)
    navUserView = v.findViewById(R.id.navUserView)
    navUserArrow = v.findViewById(R.id.navUserArrow)

    userPoints = v.findViewById(R.id.userPoints)
    btNavClose = v.findViewById(R.id.btNavClose)
    debugSeparator = v.findViewById(R.id.debugSeparator)
    userInfo = v.findViewById(R.id.userInfo)

    setAvatar = v.findViewById(R.id.setAvatar)
    makeOrder = v.findViewById(R.id.makeOrder)
    notReadyYet = v.findViewById(R.id.notReadyYet)
    pushTest = v.findViewById(R.id.pushTest)
    apiTest = v.findViewById(R.id.apiTest)
    mainScreenTest = v.findViewById(R.id.mainScreenTest)
  }

  private fun develop() {
  }

  private fun debugListeners() {
  }

  private fun showAll() {
  }

  var closeListener: ICommandVoid? = null
  var userClickListener: ICommandVoid? = null

  private fun setListeners() {
    setNavClickListener(menuMain, NavigationItem.MAIN)
    setNavClickListener(menuGifts, NavigationItem.GIFTS)
    setNavClickListener(menuAssortment, NavigationItem.CATALOG)
    setNavClickListener(menuMyFriends, NavigationItem.FRIENDS)
    setNavClickListener(menuMyOrders, NavigationItem.MY_ORDERS)
    setNavClickListener(menuNewsAndPromos, NavigationItem.NEWS)
    setNavClickListener(menuPromos, NavigationItem.PROMOS)
    setNavClickListener(menuContacts, NavigationItem.CONTACTS)
    setNavClickListener(menuLoyalty, NavigationItem.LOYALTY)
    setNavClickListener(menuFeedback, NavigationItem.FEEDBACK)
    // The name block, the arrow and the points badge all trigger the same userClickListener, and a
    // null listener turns the tap into a no-op.
    navUserView.setOnClickListener { userClickListener?.exec() }
    navUserArrow.setOnClickListener { userClickListener?.exec() }
    userPoints.setOnClickListener { userClickListener?.exec() }

    btNavClose.setOnClickListener { closeListener?.exec() }
    // The assortment row raises its own cart event, which is forwarded to cartListener. Nothing
    // happens while cartListener is null.
    menuAssortment.cartListener = {
      cartListener?.exec()
    }
  }

  var cartListener: ICommandVoid? = null

  /**
   * A null view silently gets no listener. The item is captured per view, so a tap on menuGifts
   * sends NavigationItem.GIFTS to whatever callback is set at tap time.
   */
  private fun setNavClickListener(view: View?, item: NavigationItem) {
    view?.setOnClickListener {
      navigationItemClickCallback?.exec(item)
    }
  }

  var navigationItemClickCallback: ICommand<NavigationItem>? = null

  /**
   * Both overloads only forward the cart source to the assortment row's addCart.
   */
  fun setupCartObservable(cartObservable: Observable<List<CartItemWithCount>>) {
    menuAssortment.addCart(cartObservable)
  }

  fun setupCartObservable(cartObservable: CartController) {
    menuAssortment.addCart(cartObservable)
  }

  /**
   * Name and phone go to the header view and the points count goes to the points badge. Call this
   * after build, since both targets are lateinit.
   */
  fun setUserData(user: User) {
    navUserView.setData(user)
    userPoints.setData(user.points)
  }

  /**
   * Undoes the hiding of the contacts row done by setUnAuthState.
   */
  fun setAuthState(name: String?) {
    menuContacts.visibility = VISIBLE
  }

  /**
   * Hides the contacts row and marks the menu clickable. setAuthState does not reset the clickable
   * flag.
   */
  fun setUnAuthState(loginListener: ICommand<Void>?) {
    menuContacts.visibility = GONE
    isClickable = true
  }

  companion object {
    private const val DROPDOWN_ANIMATION_DURATION = 350
  }
}
