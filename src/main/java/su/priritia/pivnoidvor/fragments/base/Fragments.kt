/*
 * Lists every screen the app can navigate to, along with the window settings each one needs: its
 * Section, whether the menu is shown, whether it is included or full screen, the window's
 * soft-input mode and the status bar color resource. The enum serves the navigator in two ways: as
 * ITag through its tag, and as FBehavior through a FragmentBehavior built from these values.
 * Fragments such as CartFragment return their entry from getFragmentType, so changing an entry's
 * arguments changes how that screen is shown.
 */
package su.priritia.pivnoidvor.fragments.base

import android.view.WindowManager
import androidx.annotation.ColorRes
import su.priritia.flowcontrol.navigation.FragmentNavigator
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.tag

enum class Fragments @JvmOverloads constructor(
    private val section: Section = Section.NON_SECTION,
    private val withMenu: Boolean = false,
    private val included: Boolean = false,
    private val fullScreen: Boolean = false,
    private val softInput: Int = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
    @ColorRes val statusBarColor : Int = R.color.black_11,
    private val toRelease: Boolean = true
) : FragmentNavigator.ITag, FragmentNavigator.FBehavior<FragmentBehavior> {
    @Suppress("unused")
    CLAP,
    /**
     * ADJUST_RESIZE makes the window shrink above the on-screen keyboard instead of panning. The
     * entries with text input, such as the phone, SMS, registration and order forms, use it so
     * their fields and buttons stay visible.
     */
    AUTH_PHONE(softInput = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE),
    @Suppress("unused")
    AUTH_SMS(softInput = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE),
    WELCOME,
    @Suppress("unused")
    REGISTER_BIRTH_DATE(softInput = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE),
    @Suppress("unused")
    REGISTER_PHONE(softInput = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE),
    @Suppress("unused")
    REGISTER_SMS_CONFIRM(softInput = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE),
    @Suppress("unused")
    REGISTER_USER_DATA(softInput = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE),
    @Suppress("unused")
    REGISTER_PROMO_CODE(softInput = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE),
    @Suppress("unused")
    INFO(softInput = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE),
    /**
     * MAIN and MAIN_DEBUG carry identical settings. WITHOUT_SECTION is a different value from the
     * NON_SECTION default, so any comparison of sections tells them apart.
     */
    MAIN(
        section = Section.WITHOUT_SECTION,
        withMenu = true,
        statusBarColor = R.color.black_3e
    ),
    MAIN_DEBUG(
        section = Section.WITHOUT_SECTION,
        withMenu = true,
        statusBarColor = R.color.black_3e
    ),
    @Suppress("unused")
    BARCODE,
    @Suppress("unused")
    BARCODE_OFFLINE,
    @Suppress("unused")
    FRIENDS_LEVEL_1(
        section = Section.FRIENDS,
        withMenu = true
    ),
    @Suppress("unused")
    CHOOSE_FRIEND,
    @Suppress("unused")
    GIFTS(withMenu = true),
    @Suppress("unused")
    NEWS(withMenu = false),
    @Suppress("unused")
    PROMO(
        section = Section.PROMOS,
        withMenu = true
    ),
    @Suppress("unused")
    NEWS_ITEM,
    @Suppress("unused")
    PROMOS_ITEM,
    @Suppress("unused")
    NOT_READY_YET,
    CONTACTS_MAP(
        section = Section.CONTACTS
    ),
    CONTACTS_LIST(withMenu = true),
    CONTACTS_FILTER,
    CATALOG,
    @Suppress("unused")
    CATALOG_ITEM,
    CART(
        section = Section.CART
    ),
    @Suppress("unused")
    MY_ORDERS(withMenu = true),
    @Suppress("unused")
    ORDER_INFO,
    MAKE_ORDER(softInput = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE),
    @Suppress("unused")
    CART_SHOP_LIST,
    @Suppress("unused")
    CART_SHOP_MAP,
    @Suppress("unused")
    LOYALTY,
    @Suppress("unused")
    USER_INFO_TEST,
    @Suppress("unused")
    SET_AVATAR(softInput = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE),
    @Suppress("unused")
    TEST_PUSH,
    @Suppress("unused")
    API_TEST,
    @Suppress("unused")
    SPLASH_VIDEO(
        fullScreen = true
    ),
    @Suppress("unused")
    SPLASH(fullScreen = true),
    TEST_AUTH_DATA,
    CHOOSE_CITY_FROM_LIST(withMenu = true),
    @Suppress("unused")
    ASSORTMENT,
    @Suppress("unused")
    SHOP_CATEGORY,
    @Suppress("unused")
    PRODUCT_CARD,
    MY_ORDERS_NEW_MORE,
    @Suppress("unused")
    MY_ORDERS_NEW_MORE_TWO,
    @Suppress("unused")
    GIFT_ITEM,
    @Suppress("unused")
    FRIEND_LEVEL_2,
    @Suppress("unused")
    FRIENDS_LEVEL_3,
    @Suppress("unused")
    FEEDBACK,
    @Suppress("unused")
    FEEDBACK_COMMENT(
        softInput = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    ),
    @Suppress("unused")
    FEEDBACK_REASON,
    @Suppress("unused")
    INVITES,
    @Suppress("unused")
    INFO_LEFT,
    @Suppress("unused")
    INFO_RIGHT,
    @Suppress("unused")
    INFO3,
    @Suppress("unused")
    CATALOG_SELECT_SHOP,
    @Suppress("unused")
    LOADING;

    /**
     * Copies the settings from an existing FragmentBehavior. toRelease is not passed, so it keeps
     * its default of true.
     */
    constructor(
        fb: FragmentBehavior
    ) : this(
        section = fb.section,
        withMenu = fb.withMenu(),
        included = fb.isIncluded,
        fullScreen = fb.isFullScreen,
        softInput = fb.softInput,
        statusBarColor = fb.statusBarColor
    )

    override val tag: String
        get() = tag()

    /**
     * Each read creates a new FragmentBehavior, and its getters read straight from this entry.
     * softInput is the exception: it is copied once when the object is built, which gives the same
     * value because the enum field never changes.
     */
    override val behavior: FragmentBehavior
        get() = object : FragmentBehavior {
            override val statusBarColor: Int
                get() = this@Fragments.statusBarColor

            override val section: Section
                get() = this@Fragments.section

            override fun withMenu() = this@Fragments.withMenu

            override val isIncluded get() = this@Fragments.included

            override val isFullScreen get() = this@Fragments.fullScreen

            override val softInput = this@Fragments.softInput
        }

    @Suppress("unused")
    companion object
}
