/*
 * Central constants for the app: enums that turn stored or sent integer and string codes back into
 * entries, plus nested objects that group intent extra keys, push and geofence keys, network
 * endpoints, timeouts, time spans and UI values. Every enum lookup here (ViewType.find,
 * GiftType.findByType, CartItemType.find, both Gender.find overloads) returns an UNDEFINED entry
 * instead of throwing when no code matches. FriendsState.getFriendState depends on
 * MinMaxValues.MAX_FRIENDS, and Network.getBaseUrl depends on a JVM system property, so their
 * results can change without the calling code changing.
 */
package su.priritia.pivnoidvor

import com.google.android.gms.maps.model.LatLng
import com.google.zxing.BarcodeFormat

object Consts {
    /**
     * No entry passes a code, so every t equals its ordinal: UNDEFINED is 0, FRIEND is 1 and
     * ORDER_INFO_PRODUCT is 29. Inserting or reordering entries shifts the code of every later
     * entry.
     */
    enum class ViewType(code: Int? = null) {
        UNDEFINED,
        FRIEND,
        GIFT,
        LOADING,
        INVITE,
        NO_FRIENDS_INVITES_SENT,
        HAVE_MORE_INVITES,
        NO_FRIENDS_NO_INVITES,
        INVITE_DATA,
        NEWS_ITEM,
        PROMOCODE_ITEM,
        CONTACT,
        FILTER_CITY,
        CHECKABLE_ITEM,
        NO_ITEMS,
        WORK_IN_PROGRESS,
        CATALOG_ITEM,
        ITEM_WITH_COUNT,
        ORDER_ITEM,
        ORDER_HISTORY_ITEM,
        ORDER_POINTS_ITEM,
        NETWORK_ERROR,
        BARCODE,
        FAVORITE,
        PRE_ORDER,
        TITLE_ITEM,
        ORDER_INFO_DATE_NUMBER,
        ORDER_INFO_SUBJECT,
        ORDER_INFO_PRICES,
        ORDER_INFO_PRODUCT,
        ;

        // explicit code if given, otherwise the ordinal
        val t: Int = code ?: ordinal
        companion object {
            @JvmStatic
            fun find(type: Int): ViewType =
                values().find { it.t == type } ?: UNDEFINED
        }
    }
    enum class FriendsState {
        NO_ACTIVE__NO_INVITE,
        NO_ACTIVE__INVITE_SENT,
        ACTIVE_LESSER_THAN_MAX__NO_INVITE,
        ACTIVE_MAX__NO_MORE_INVITE,
        ACTIVE_LESSER_THAN_MAX__INVITE_SENT;

        companion object {
            /**
             * Only the sizes of the lists matter, never their elements. An empty friends list is
             * checked before the cap, and the cap then overrides invites. Examples: 0 friends and
             * 2 invites give NO_ACTIVE__INVITE_SENT; 21 or more friends give
             * ACTIVE_MAX__NO_MORE_INVITE whatever the invites; 5 friends and no invites give
             * ACTIVE_LESSER_THAN_MAX__NO_INVITE.
             */
            @JvmStatic
            fun getFriendState(friends: List<Any>, invites: List<Any>): FriendsState =
                when {
                    friends.isEmpty() -> {
                        when {
                            invites.isEmpty() -> NO_ACTIVE__NO_INVITE
                            else -> NO_ACTIVE__INVITE_SENT
                        }
                    }
                    friends.size >= MinMaxValues.MAX_FRIENDS -> ACTIVE_MAX__NO_MORE_INVITE
                    else -> {
                        when {
                            invites.isEmpty() -> ACTIVE_LESSER_THAN_MAX__NO_INVITE
                            else -> ACTIVE_LESSER_THAN_MAX__INVITE_SENT
                        }
                    }
                }
        }
    }
    enum class CarStatus { UNDEFINED, YES, NO }
    enum class Answer { YES, NO }
    enum class OrdersState { NO_ORDERS, NO_CURRENT, NO_HISTORY, ALL }
    enum class SharingType { VK, FB, OTHER }
    enum class FirebaseTopic { ALL }

    object Push {
        const val SCHEME = "pivdvor://"
        const val LINK = "link"
        const val TYPE_LOCAL = "local"
        const val PERIOD_JUST_IN_TIME = -2
        const val PERIOD_EVERYDAY = -1
        const val PERIOD_EVERYTIME = 0
        const val TITLE = "title"
        const val BODY = "body"
        const val EVENT_GEO = "geo"
        const val EVENT_TRACKER_30 = "tracker_30"
    }

    enum class MapCustomWindowVariant { CALL, ROUTE, CHOOSE }
    enum class GeolocationDialogType { AUTO_FIND, YOU_RECENTLY_CHOOSE, TURN_ON_GEOLOCATION }
    /**
     * Codes are explicit here, unlike in ViewType, so reordering entries does not change them.
     */
    enum class GiftType(val type: Int) {
        UNDEFINED(-1),
        SHOP(0),
        PERSONAL(1)
        ;
        companion object {
            @JvmStatic
            fun findByType(type: Int): GiftType =
                values().find { it.type == type } ?: UNDEFINED
            @JvmStatic
            fun findByPosition(pos: Int): GiftType = findByType(pos)
        }
    }
    enum class CartItemType {
        UNDEFINED, GIFT, PRODUCT;
        /**
         * Codes follow declaration order: UNDEFINED 0, GIFT 1, PRODUCT 2. find(0), and any unknown
         * code such as 3, returns UNDEFINED.
         */
        val t = ordinal
        companion object {
            @JvmStatic
            fun find(type: Int) = values().find { it.t == type } ?: UNDEFINED
        }
    }
    enum class NavigationItem {
        MAIN,
        LOYALTY,
        GIFTS,
        CATALOG,
        FRIENDS,
        MY_ORDERS,
        NEWS,
        PROMOS,
        CONTACTS,
        FEEDBACK,
        USER_INFO,
        SET_AVATAR,
        MAKE_ORDER,
        NOT_READY_YET,
        PUSH_TEST,
        API_TEST,
        MAIN_SCREEN_TEST
    }

    /**
     * Looks up either by the integer type (1, 2 or 3) or by the exact desc text. The String match
     * uses ==, so it is case-sensitive, and any other spelling gives UNDEFINED.
     */
    enum class Gender(val type: Int, val desc: String) {
        UNDEFINED(3, ""),
        MALE(1, "Мужской"),
        FEMALE(2, "Женский");

        companion object {
            @JvmStatic
            fun find(type: Int): Gender = values().find { it.type == type } ?: UNDEFINED
            @JvmStatic
            fun find(type: String): Gender = values().find { it.desc == type } ?: UNDEFINED
        }
    }

    enum class FamilyStatus { UNDEFINED, SINGLE, MARRIED }

    object Extras {
        const val PHONE_NUMBER = "PHONE_NUMBER"
        const val REGISTRATION_DATA = "REGISTRATION_DATA"
        const val TITLE = "title"
        const val ORDERS_STATE = "ORDERS_STATE"
        const val FRIENDS_STATE = "FRIENDS_STATE"
        const val GIFT_ITEM = "GIFT_ITEM"
        const val CATALOG_ITEM = "CATALOG_ITEM"
        const val ORDER_ITEM = "ORDER_ITEM"
        const val TAB_POSITION_ID = "TAB_POSITION_ID"
        const val NEWS_ID = "NEWS_ID"
        const val CHOSEN_RIGHT = "CHOSEN_RIGHT"
        const val CATALOG_ITEM_ID = "CATALOG_ITEM_ID"
        const val GROUP_ID = "GROUP_ID"
        const val SUBJECT_ID = "SUBJECT_ID"
        const val FRAGMENTS_TYPE = "FRAGMENTS_TYPE"
        const val BODY = "body"
        const val COORDINATES = "COORDINATES"
    }

    object Alpha {
        const val ALPHA_06 = 0.6f
        const val ALPHA_04 = 0.4f
        const val ALPHA_087 = 0.87f
        const val ALPHA_NON = 1.0f
        const val ALPHA_FULL = 0.0f
    }

    object MinMaxValues {
        const val MIN_PASS_LENGTH = 6
        /**
         * Read by FriendsState.getFriendState as the friend count at which the state becomes
         * ACTIVE_MAX__NO_MORE_INVITE.
         */
        const val MAX_FRIENDS = 21
        const val SMS_CODE_LENGTH = 5
        const val DELIVERY_MIN_HOUR = 11
        const val DELIVERY_MAX_HOUR = 1
    }

    object Network {
        const val OK = "ok"
        const val FAIL = "fail"
        const val CARD_NOT_FOUND = "CardNotFound"
        const val TOKEN = "Token"
        const val CLIENT_ABSOLUTE_TIMEOUT = 60
        const val API_REMOVE_KEY = "YOUR_API_REMOVE_KEY"
        const val YANDEX_API_KEY = "YOUR_YANDEX_API_KEY"
        const val TIMEOUT_GET = 30
        const val TIMEOUT_POST = 30
        const val TIMEOUT_POST_PHOTO = 60
        const val RETRIES_GET = 2
        const val RETRIES_POST = 0
        const val HTTP_CACHE_SIZE = 10
        const val HTTP = "http"
        const val HTTPS = "${HTTP}s"

        const val NEWS_URL = "BonusWebApi/Mobile/News?newsId="

        private const val SCHEME = "${HTTP}s://"

        private const val MAIN_URL_TEST = "${SCHEME}staging.example/"
        private const val MAIN_URL_SANDBOX = "${SCHEME}sandbox.example/"
        const val MAIN_URL = "${SCHEME}shop.example/"

        private const val API_ENDPOINT_TEST = "${MAIN_URL_TEST}BonusWebApi/"
        const val API_ENDPOINT_SANDBOX = "${MAIN_URL_SANDBOX}BonusWebApi/"
        private const val API_ENDPOINT = "${MAIN_URL}BonusWebApi/"
        const val BONUS_WEB_API = "BonusWebApi/"

        const val IMAGE_URL = "${SCHEME}shop.example/"
        const val IMAGE_URL_SANDBOX = MAIN_URL_SANDBOX

        @JvmStatic
        fun getBaseUrl(): String = System.getProperty("api.base.url", API_ENDPOINT)

        object Error {
            const val NO_MONEY = "NoMoney"
        }
    }

    /**
     * The *_INT values are seconds as Int. MINUTE, HOUR and DAY are milliseconds as Long: HOUR is
     * 60 * 60,000 = 3,600,000.
     */
    object Time {
        const val HOUR_INT = 3600
        const val MINUTE_INT = 60
        const val DAY_INT = 86400
        const val MINUTE = 60*1000L
        const val HOUR = 60* MINUTE
        /**
         * MINUTE is Long, so DAY is 24 * 60 * 60000 = 86,400,000 ms as a Long, while DAY_INT
         * holds seconds.
         */
        const val DAY = 24* HOUR
    }

    object CityCoordinates {
        val MOSCOW = LatLng(55.754503, 37.619949)
        @JvmField val KALININGRAD = LatLng(54.70739, 20.507307)
    }

    /**
     * These hold Android resource ids from R.color, not ARGB values, so they must be resolved
     * through resources before they are used as colors.
     */
    object Color {
        val BLACK_11 = R.color.black_11
        val BLACK_3E = R.color.black_3e
        val GRAY_4A = R.color.gray_4a
    }

    /**
     * All ten codes are distinct and lie in the range 14100 to 14109.
     */
    object RequestCode {
        const val TRACKING_PUSH = 14102
        const val MESSAGE_PUSH = 14103
        const val FORUM_COMMENT_PUSH = 14104
        const val FORUM_THEME_PUSH = 14105
        const val LIFTS_STATIC_PUSH = 14106
        const val TRACKS_STATIC_PUSH = 14107
        const val CUSTOM_PUSH = 14108
        const val GEOFENCES_PUSH = 14109
        const val DEFAULT_PUSH = 14100
        const val GEO_PUSH = 14101
    }

    object Notifications {
        const val DEFAULT_NOTIFICATIONS_CHANNEL_ID = "Pivnoi Dvor Default Notifications"
        const val DEFAULT_NOTIFICATIONS_CHANNEL_IS_CREATED_FLAG = "default_notifications_channel_is_created_flag"
    }

    object Geofences {
        const val PREFIX_PUSH_EVENT = "push_event_"
        const val ALARM_CHECK_PUSH_EVENT_INTENT_CATEGORY = "alarm_check_push_event_intent_category"
        const val ALARM_CHECK_PUSH_EVENT_INTENT_ACTION = "cru.pivnoydvor.mobile.ALARM_CHECK_PUSH_EVENT_INTENT_ACTION"
        /**
         * Expands to "push_event_id".
         */
        const val PUSH_EVENT_ID = "${PREFIX_PUSH_EVENT}id"
    }

    /**
     * Compile-time switches. Being const, their values are inlined at every place that uses them.
     */
    object Config {
        const val SHOP_GIFTS_WIP = false
        const val NO_CART = true
        const val WITH_LOCATION_PERMISSION = true

        object Debug {
            const val SHOW_PICASSO_LOGS = false
        }
    }

    const val APP_PLAY_LINK = "https://play.google.com/store/apps/details?id=com.example.app"
    const val SEND_INVITE_SMS_CODE = 5056
    const val FILTER_ALL = -1
    const val DEFAULT_ANIM_TIME = 350L
    const val SEARCH_DEBOUNCE = 500L
    const val TO_MAIN = 1101
    const val DEFAULT_GEOFENCES_RADIUS = 150
    /**
     * Alias of Notifications.DEFAULT_NOTIFICATIONS_CHANNEL_ID, so both names always hold the same
     * id.
     */
    const val DEFAULT_NOTIFICATIONS_CHANNEL_ID = Notifications.DEFAULT_NOTIFICATIONS_CHANNEL_ID
    const val SHOPS_FOR_CLIENT = true
    /**
     * Not const, because a ZXing BarcodeFormat enum value cannot be a compile-time constant.
     */
    val DEFAULT_BARCODE_FORMAT = BarcodeFormat.CODE_128

    object Duration {
        const val DEFAULT_TRANSITION_DURATION = 250L
        const val SELECTOR_FADE_DURATION = 250L
        const val ANIM_DEFAULT_DURATION = 250L
        const val COLLAPSE_DURATION = 250L
        const val EXPAND_DURATION = 250L
    }

    object ScreenSize {
        const val DEFAULT = 32
        const val RESIZE = 16
    }
}
