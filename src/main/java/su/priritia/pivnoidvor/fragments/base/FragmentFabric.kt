/*
 * Builds the fragment for a given screen type. Each listed Fragments constant gets a new instance
 * of its own class, and any other constant gets ClapFragment, which receives the constant's text
 * when no arguments were passed. Every result then gets the constant's behavior and the bundle
 * before it is returned, so callers receive a fragment ready to be added.
 */
package su.priritia.pivnoidvor.fragments.base

import android.os.Bundle
import su.priritia.flowcontrol.fragments.IFragmentFabric
import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.fragments.BarCodeFragment
import su.priritia.pivnoidvor.fragments.BarcodeOfflineFragment
import su.priritia.pivnoidvor.fragments.ChooseFriendFragment
import su.priritia.pivnoidvor.fragments.ClapFragment
import su.priritia.pivnoidvor.fragments.LoyaltyProgramFragment
import su.priritia.pivnoidvor.fragments.MainFragment2
import su.priritia.pivnoidvor.fragments.NotReadyYetFragment
import su.priritia.pivnoidvor.fragments.auth.AuthPhoneFragment
import su.priritia.pivnoidvor.fragments.auth.AuthSmsFragment
import su.priritia.pivnoidvor.fragments.auth.ChooseCityFragment
import su.priritia.pivnoidvor.fragments.base.Fragments.*
import su.priritia.pivnoidvor.fragments.cart.CartFragment
import su.priritia.pivnoidvor.fragments.cart.CartShopListFragment
import su.priritia.pivnoidvor.fragments.cart.CartShopMapFragment
import su.priritia.pivnoidvor.fragments.cart.MakeOrderFragment
import su.priritia.pivnoidvor.fragments.catalog.AssortmentFragment
import su.priritia.pivnoidvor.fragments.catalog.CatalogFragment
import su.priritia.pivnoidvor.fragments.catalog.CatalogItemOldFragment
import su.priritia.pivnoidvor.fragments.catalog.CatalogSelectShopFragment
import su.priritia.pivnoidvor.fragments.catalog.ProductCardFragment
import su.priritia.pivnoidvor.fragments.catalog.ShopCategoryFragment
import su.priritia.pivnoidvor.fragments.contacts.ContactListFragment
import su.priritia.pivnoidvor.fragments.contacts.ContactsFilterFragment
import su.priritia.pivnoidvor.fragments.contacts.ContactsMapFragment
import su.priritia.pivnoidvor.fragments.debug.ApiTestFragment
import su.priritia.pivnoidvor.fragments.debug.MainFragmentDebug
import su.priritia.pivnoidvor.fragments.debug.PushFragment
import su.priritia.pivnoidvor.fragments.debug.SetAvatarFragment
import su.priritia.pivnoidvor.fragments.debug.UserInfoTestFragment
import su.priritia.pivnoidvor.fragments.feedback.FeedbackCommentFragment
import su.priritia.pivnoidvor.fragments.feedback.FeedbackFragment
import su.priritia.pivnoidvor.fragments.feedback.FeedbackReasonFragment
import su.priritia.pivnoidvor.fragments.friends.FriendsFragment
import su.priritia.pivnoidvor.fragments.friends.FriendsLevel2Fragment
import su.priritia.pivnoidvor.fragments.friends.FriendsLevel3Fragment
import su.priritia.pivnoidvor.fragments.friends.InvitesFragment
import su.priritia.pivnoidvor.fragments.gifts.GiftItemFragment
import su.priritia.pivnoidvor.fragments.gifts.GiftsFragment
import su.priritia.pivnoidvor.fragments.info.InfoFragment
import su.priritia.pivnoidvor.fragments.news.NewsFragment
import su.priritia.pivnoidvor.fragments.news.NewsItemFragment
import su.priritia.pivnoidvor.fragments.news.PromoFragment
import su.priritia.pivnoidvor.fragments.orders.MyOrdersFragment
import su.priritia.pivnoidvor.fragments.orders.MyOrdersNewMore2Fragment
import su.priritia.pivnoidvor.fragments.orders.MyOrdersNewMoreFragment
import su.priritia.pivnoidvor.fragments.orders.OrderInfoFragment
import su.priritia.pivnoidvor.fragments.register.RegisterBirthDateFragment
import su.priritia.pivnoidvor.fragments.register.RegisterPhoneFragment
import su.priritia.pivnoidvor.fragments.register.RegisterPromoCodeFragment
import su.priritia.pivnoidvor.fragments.register.RegisterSmsConfirmFragment
import su.priritia.pivnoidvor.fragments.register.RegisterUserDataFragment
import su.priritia.pivnoidvor.fragments.register.WelcomeFragment
import su.priritia.pivnoidvor.fragments.splash.LoadingFragment
import su.priritia.pivnoidvor.fragments.splash.SplashFragment
import su.priritia.pivnoidvor.fragments.splash.SplashVideoFragment

/**
 * Implements the flowcontrol factory contract with Fragments as keys, BaseFragment as the product
 * and FragmentBehavior as the per-screen settings.
 */
class FragmentFabric : IFragmentFabric<Fragments, BaseFragment, FragmentBehavior> {
    /**
     * data may be null; it becomes the fragment's arguments unchanged, except in the placeholder
     * case.
     */
    override fun newInstance(fragments: Fragments, data: Bundle?): BaseFragment {
        // A var because the else branch may replace a null bundle.
        var args = data
        // A new instance on every call, so no fragment state carries over between two navigations
        // to the same screen type.
        val fragment: BaseFragment = when (fragments) {
            // Sign-in and registration screens.
            AUTH_PHONE -> AuthPhoneFragment()
            AUTH_SMS -> AuthSmsFragment()
            WELCOME -> WelcomeFragment()
            REGISTER_BIRTH_DATE -> RegisterBirthDateFragment()
            REGISTER_PHONE -> RegisterPhoneFragment()
            REGISTER_SMS_CONFIRM -> RegisterSmsConfirmFragment()
            REGISTER_USER_DATA -> RegisterUserDataFragment()
            REGISTER_PROMO_CODE -> RegisterPromoCodeFragment()
            INFO -> InfoFragment()
            // MAIN opens MainFragment2, and MAIN_DEBUG opens a separate class.
            MAIN -> MainFragment2()
            MAIN_DEBUG -> MainFragmentDebug()
            FRIENDS_LEVEL_1 -> FriendsFragment()
            CHOOSE_FRIEND -> ChooseFriendFragment()
            GIFTS -> GiftsFragment()
            NEWS -> NewsFragment()
            PROMO -> PromoFragment()
            NEWS_ITEM -> NewsItemFragment()
            NOT_READY_YET -> NotReadyYetFragment()
            CONTACTS_LIST -> ContactListFragment()
            CONTACTS_MAP -> ContactsMapFragment()
            CONTACTS_FILTER -> ContactsFilterFragment()
            CATALOG -> CatalogFragment()
            USER_INFO_TEST -> UserInfoTestFragment()
            // CATALOG_ITEM opens CatalogItemOldFragment, while PRODUCT_CARD below has its own
            // class.
            CATALOG_ITEM -> CatalogItemOldFragment()
            CART -> CartFragment()
            SET_AVATAR -> SetAvatarFragment()
            MY_ORDERS -> MyOrdersFragment()

            ORDER_INFO -> OrderInfoFragment()
            MAKE_ORDER -> MakeOrderFragment()

            CART_SHOP_LIST -> CartShopListFragment()
            CART_SHOP_MAP -> CartShopMapFragment()

            LOYALTY -> LoyaltyProgramFragment()
            BARCODE -> BarCodeFragment()
            // TEST_PUSH and API_TEST, like MAIN_DEBUG, USER_INFO_TEST and SET_AVATAR, map to
            // classes from the debug package; this factory builds them like any other screen.
            TEST_PUSH -> PushFragment()

            API_TEST -> ApiTestFragment()

            SPLASH -> SplashFragment()


            SPLASH_VIDEO -> SplashVideoFragment()

            // Matches ChooseCityFragment.getFragmentType, so that screen is built through this
            // branch.
            CHOOSE_CITY_FROM_LIST -> ChooseCityFragment()
            BARCODE_OFFLINE -> BarcodeOfflineFragment()

            ASSORTMENT -> AssortmentFragment()
            SHOP_CATEGORY -> ShopCategoryFragment()

            PRODUCT_CARD -> ProductCardFragment()
            MY_ORDERS_NEW_MORE -> MyOrdersNewMoreFragment()
            MY_ORDERS_NEW_MORE_TWO -> MyOrdersNewMore2Fragment()

            GIFT_ITEM -> GiftItemFragment()
            FRIEND_LEVEL_2 -> FriendsLevel2Fragment()
            FRIENDS_LEVEL_3 -> FriendsLevel3Fragment()

            FEEDBACK -> FeedbackFragment()
            FEEDBACK_COMMENT -> FeedbackCommentFragment()
            FEEDBACK_REASON -> FeedbackReasonFragment()
            INVITES -> InvitesFragment()

            CATALOG_SELECT_SHOP -> CatalogSelectShopFragment()
            // Any constant without its own branch goes to else instead of throwing.
            LOADING -> LoadingFragment()
            else -> {
                // the placeholder screen shows the requested screen's name when no arguments are given
                if (args == null) {
                    // Example: for an enum constant X with data null, the placeholder gets a
                    // bundle built with the text "X", since an enum's toString returns its name
                    // unless overridden. If data is non-null, it is kept and no name is added.
                    args = ArgsBuilder.create().text(fragments.toString()).bundle()
                }
                ClapFragment()
            }
        }
        // The placeholder also takes the requested constant's behavior, not one of its own.
        fragment.behavior = fragments.behavior
        // Set on a newly built fragment before any transaction adds it, which is when setArguments
        // is allowed.
        fragment.arguments = args
        return fragment
    }
}
